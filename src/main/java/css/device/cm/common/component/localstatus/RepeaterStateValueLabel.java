/*
 * Label showing the repeater state from real-time frames. The first byte of the repeater-state
 * entry is looked up as a RepeaterState code, and the label falls back to the not-available state
 * at construction and on init.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceValueLabel;
import css.core.service.NotFoundException;
import css.core.util.CssLogger;
import css.device.cm.common.component.localstatus.state.RepeaterState;
import css.device.cm.common.fsp.StatusCommand;

public class RepeaterStateValueLabel extends ServiceValueLabel {

    private static final long serialVersionUID = 2974152309023356075L;
    private static final CssLogger LOG = CssLogger.getCssLogger(RepeaterStateValueLabel.class);

    
    public RepeaterStateValueLabel() {
        // The not-available state's text is passed as the label's default value.
        super(RepeaterState.NOT_AVAILABLE.toString());
    }
    
    public RepeaterStateValueLabel(String initialValue) {
        super(RepeaterState.NOT_AVAILABLE.toString(), initialValue);
    }

    @Override
    public void init() {
        // Clears the state shown earlier in the session.
        setValue(RepeaterState.NOT_AVAILABLE.toString());
    }

    @Override
    public void decode(FspRealTimeDataObject d) {
        try {
            // No presence check is made here: the entry must exist and hold at least one byte.
            byte[] value = d.getValue(StatusCommand.REPEATER_STATE.getName());
            // Only the first byte is used, as the code for RepeaterState.findByCode.
            setValue(RepeaterState.findByCode(value[0]).toString());
        } catch (NotFoundException e) {
            LOG.debug("Could not find desired parameters in data: " + d.toString());
        }

    }


}
