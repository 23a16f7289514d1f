/*
 * Shows the channel assignment read from the CHANNEL_ASSIGNMENT field of each real-time data
 * frame, and starts at and resets to not available. Byte 0 selects the assignment; for a TDMA
 * voice channel, byte 1 adds the TDMA state to the text.
 */
package css.device.cm.trunking.localstatus.components;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceValueLabel;
import css.core.service.NotFoundException;
import css.core.util.CssLogger;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.trunking.localstatus.status.ChannelAssignment;
import css.device.cm.trunking.localstatus.status.TDMAState;

public class ChannelAssignmentValueLabel extends ServiceValueLabel
{
    private static final long serialVersionUID = -7238804606332534913L;
    private static final CssLogger LOG = CssLogger.getCssLogger(ChannelAssignmentValueLabel.class);

    public ChannelAssignmentValueLabel(String toolTip)
    {
        super(ChannelAssignment.NOT_AVAILABLE.toString(), toolTip);
    }

    @Override
    public void init()
    {
        setValue(ChannelAssignment.NOT_AVAILABLE.toString());
    }

    @Override
    public void decode(FspRealTimeDataObject data)
    {
        try
        {
            byte[] valueArray = data.getValue(StatusCommand.CHANNEL_ASSIGNMENT.getName());
            ChannelAssignment channelAssignment = ChannelAssignment.findByCode(valueArray[0]);
            // For a TDMA voice channel the text is the assignment and the TDMA state joined by a
            // space. If byte 1 matches no TDMA state, the whole label shows not available rather
            // than the assignment alone.
            if (channelAssignment == ChannelAssignment.TDMA_VOICE_CHANNEL)
            {
                TDMAState tdmaState = TDMAState.findByCode(valueArray[1]);
                if (tdmaState != null)
                {
                    setValue(channelAssignment.toString() + " " + tdmaState);
                }
                else
                {
                    setValue(ChannelAssignment.NOT_AVAILABLE.toString());
                }
            }
            else
            {
                // A code of no known assignment shows as not available.
                setValue((channelAssignment != null ? channelAssignment : ChannelAssignment.NOT_AVAILABLE).toString());
            }
        }
        catch (NotFoundException e)
        {
            // A frame without the field leaves the shown text unchanged and is logged only at
            // debug level.
            LOG.debug("Could not find desired parameters in data: " + data.toString());
        }
    }

}
