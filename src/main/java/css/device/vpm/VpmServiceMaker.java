package css.device.vpm;

import css.core.service.ServiceMaker;
import css.core.util.CssLogger;
import css.core.util.popup.PopupProperties;
import css.device.common.util.DeviceConstants;

/**
 * This class VpmServiceMaker sets up the VPM service.
 */
public class VpmServiceMaker extends ServiceMaker
{
	private static final CssLogger LOG
	= CssLogger.getCssLogger(VpmServiceMaker.class);

	/**
	 * This is the constructor for VpmServiceMaker.
	 */
	public VpmServiceMaker()
	{
		LOG.enter("VpmServiceMaker");

		LOG.exit("VpmServiceMaker");
		return;
	}

	/**
	 * This function initiateService sets up the message file for Vpm.
	 * @return ret : The status of the initiateService.
	 */
	public int initiateService()
	{
		// Loading the VPM message file here is the whole of this service's setup.
		LOG.enter("initiateService");
                int ret = 0;
                // The status comes straight from PopupProperties.addMessages; nothing here checks
                // it, so the caller decides what a nonzero value means.
                ret = PopupProperties.addMessages
                (DeviceConstants.VPM_SERVICE_ERROR_MESSAGES_FILE);

		LOG.exit("initiateService");
		return(ret);
	}
}
