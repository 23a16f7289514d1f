/*
 * Label for the redundancy state that starts at NOT_AVAILABLE and returns to it on init. decode
 * sets it from the first byte of the REDUNDANCY_STATE field of each real-time data object.
 */
package css.device.cm.grv.localstatus.component;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceValueLabel;
import css.core.service.NotFoundException;
import css.core.util.CssLogger;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.grv.localstatus.status.RedundancyState;

public class RedundancyStateValueLabel extends ServiceValueLabel {

    private static final long serialVersionUID = 7013071140746424999L;
    private static final CssLogger LOG = CssLogger.getCssLogger(RedundancyStateValueLabel.class);

    public RedundancyStateValueLabel() {
        super(RedundancyState.NOT_AVAILABLE.toString());
    }

    public RedundancyStateValueLabel(String tooltipMessage) {
        super(RedundancyState.NOT_AVAILABLE.toString(), tooltipMessage);
    }

    @Override
    public void init() {
        setValue(RedundancyState.NOT_AVAILABLE.toString());
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        try {
            // Only the first byte of the field is read. If NotFoundException is thrown, the label
            // keeps its previous text and the data is logged at debug level.
            byte stateCode = ((byte[]) data.getValue(StatusCommand.REDUNDANCY_STATE.getName()))[0];
            setValue(RedundancyState.findByCode(stateCode).toString());
        } catch (NotFoundException e) {
            LOG.debug("Could not find desired parameters in data: " + data.toString());
        }
    }

}
