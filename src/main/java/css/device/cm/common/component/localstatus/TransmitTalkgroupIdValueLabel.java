/*
 * Label showing the transmit talkgroup ID from real-time frames; it falls back to TalkgroupId's
 * not-available text at construction and on init.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceValueLabel;
import css.core.service.NotFoundException;
import css.core.util.CssLogger;
import css.device.cm.common.component.localstatus.state.TalkgroupId;
import css.device.cm.common.fsp.StatusCommand;

public class TransmitTalkgroupIdValueLabel extends ServiceValueLabel{

    private static final long serialVersionUID = -4540152782743482649L;
    private static final CssLogger LOG = CssLogger.getCssLogger(TransmitTalkgroupIdValueLabel.class);
    
    public TransmitTalkgroupIdValueLabel() {
        // The not-available text of TalkgroupId is passed as the label's default value.
        super(TalkgroupId.NOT_AVAILABLE.toString());
    }
    
    public TransmitTalkgroupIdValueLabel(String initialValue) {
        super(TalkgroupId.NOT_AVAILABLE.toString(), initialValue);
    }
    
    @Override
    public void init() {
        // Clears any ID shown earlier in the session.
        setValue(TalkgroupId.NOT_AVAILABLE.toString());
    }

    @Override
    public void decode(FspRealTimeDataObject d) {
        try {
            // The frame is used only when it has a transmit-talkgroup entry. The text is then
            // built from the frame's full data, not from that entry's bytes.
            if (d.getValue(StatusCommand.TRANSMIT_TALKGROUP_ID.getName()) != null) {
                setValue(TalkgroupId.getLabelText(d.getData()));
            }
        } catch (NotFoundException e) {
            LOG.debug("Could not find desired parameters in data: " + d.toString());

        }
    }

}
