/*
 * Shows the comparator trunking state taken from each real-time data frame, starting with and
 * resetting to not available.
 */
package css.device.cm.trunking.localstatus.components;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceValueLabel;
import css.core.service.NotFoundException;
import css.core.util.CssLogger;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.trunking.localstatus.status.TrunkingState;

public class TrunkingStateValueLabel extends ServiceValueLabel
{
    private static final long serialVersionUID = -6056080457313010599L;
    private static final CssLogger LOG = CssLogger.getCssLogger(TrunkingStateValueLabel.class);

    public TrunkingStateValueLabel(String toolTip)
    {
        // The constructor and init use the same not-available text, so a new label and a reset
        // label look the same.
        super(TrunkingState.NOT_AVAILABLE.toString(), toolTip);
    }

    @Override
    public void init()
    {
        setValue(TrunkingState.NOT_AVAILABLE.toString());
    }

    /**
     * Shows the trunking state decoded from byte 0 of the TRUNKING_STATE value; a code of no known
     * state shows as not available.
     */
    @Override
    public void decode(FspRealTimeDataObject data)
    {
        try
        {
            byte[] valueArray = data.getValue(StatusCommand.TRUNKING_STATE.getName());
            TrunkingState trunkingState = TrunkingState.findByCode(valueArray[0]);
            setValue((trunkingState != null ? trunkingState : TrunkingState.NOT_AVAILABLE).toString());
        }
        catch (NotFoundException e)
        {
            // A frame without the TRUNKING_STATE field leaves the shown value as it was and is
            // logged only at debug level.
            LOG.debug("Could not find desired parameters in data: " + data.toString());
        }
    }
}
