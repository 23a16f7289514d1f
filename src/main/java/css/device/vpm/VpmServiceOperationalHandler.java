package css.device.vpm;

import css.core.util.CssConstants;
import css.core.util.CssLogger;
import css.device.common.screens.CommonStatusReportPanelMaker;
import css.device.common.screens.CommonVersionMaker;

import pnm.util.OperationHandlerIfc;

/**
 * This class VpmServiceOperationalHandler makes associations between the buttons and functions.
 */
public class VpmServiceOperationalHandler
implements OperationHandlerIfc, CssConstants
{
	private static final CssLogger LOG
	= CssLogger.getCssLogger(VpmServiceOperationalHandler.class);

	/**
	 * Both makers stay null until their button is first selected.
	 */
	private CommonVersionMaker m_VpmVersionMaker = null;
	private CommonStatusReportPanelMaker m_VpmStatusReportPanelMaker = null;

	/**
	 * This is the constructor for VpmServiceOperationalHandler.
	 */
	public VpmServiceOperationalHandler()
	{
		LOG.enter("VpmServiceOperationalHandler");

		LOG.exit("VpmServiceOperationalHandler");
		return;
	}

	/**
	 * This method builds, or re-initializes, the screen for the selected button.
	 * @param i_opt_button_name : The selected button name.
	 * @param i_button_values : The button values.
	 */
	public void operationSelected(String i_opt_button_name,
			Object i_button_values)
	{
		LOG.enter("operationSelected",
				new Object[] {i_opt_button_name, i_button_values});

		/**
		 * CommonStatusReportPanel
		 */
		if(i_opt_button_name.equalsIgnoreCase("Status Report Screen"))
		{
			// The panel maker is built once on first selection and kept; later selections only
			// re-initialize it rather than rebuilding.
			if (m_VpmStatusReportPanelMaker == null)
			{
				m_VpmStatusReportPanelMaker = new CommonStatusReportPanelMaker();
				m_VpmStatusReportPanelMaker.buildService();
			}
			else
			{
				m_VpmStatusReportPanelMaker.initialize();
			}
		}

		/**
		 * CommonVersionScreen
		 */
		else if(i_opt_button_name.equalsIgnoreCase("Version Screen"))
		{
			// Same one-time build as the status report: a new CommonVersionMaker only when none
			// exists, else initialize.
			if (m_VpmVersionMaker == null)
			{
				m_VpmVersionMaker= new CommonVersionMaker();
				m_VpmVersionMaker.buildService();
			}
			else
			{
				m_VpmVersionMaker.initialize();
			}
		}

		LOG.exit("operationSelected");
		return;
	}
}
