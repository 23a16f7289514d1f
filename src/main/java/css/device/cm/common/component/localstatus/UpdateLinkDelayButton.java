/*
 * Sends the update-link-delay operation when clicked and then reports the device's answer. A click
 * disables the button and hands a task to the session, and the task's callback re-enables it,
 * logging any nonzero error code. The reply arrives separately through decode, which acts only on
 * data named by a command of the two link-delay response operations. It turns that data's 12-byte
 * bitmap into subsite numbers and shows either an error popup listing them or an info popup.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceButton;
import css.core.service.NotFoundException;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.core.util.popup.InfoPopup;
import css.core.util.popup.Popup;
import css.device.cm.common.fsp.StatusOperation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class UpdateLinkDelayButton extends ServiceButton
{
    private static final long serialVersionUID = -6054825290866574237L;
    private static final CssLogger LOG=CssLogger.getCssLogger(UpdateLinkDelayButton.class);
    private static final String UPDATE_LINK_DELAY_BUTTON_LABEL="Update IP Link Delay";
    private static final String UPDATE_LINK_DELAY_BUTTON_TOOLTIP="Updates Comparator IP Link Delays.";
    private static final String UPDATE_LINK_DELAY_BUTTON_STATUS_MSG = "Click the button to save the displayed IP Link Delays to the device configuration.";
    private static final int ONE_BIT_MASK = 0b1;
    private static final int BYTES_LENGTH = 12;
    private static final int SUBSITES_PER_BYTE = 8;

    /**
     * Constructs a new instance
     */
    public UpdateLinkDelayButton()
    {
        super(UPDATE_LINK_DELAY_BUTTON_LABEL);
        setToolTipText(UPDATE_LINK_DELAY_BUTTON_TOOLTIP);
        setStatusMessage(UPDATE_LINK_DELAY_BUTTON_STATUS_MSG);
        addActionListener(this::sendUpdateLinkDelay);
    }

    /**
     * Disabling first blocks repeat clicks while a request is pending; only the callback turns the
     * button back on.
     */
    private void sendUpdateLinkDelay(ActionEvent event)
    {
        setEnabled(false);
        getSession().send(Task.of(this::handleUpdateLinkDelayCallback, StatusOperation.UPDATE_LINK_DELAY.getKey()));
    }

    /**
     * The command list is not read here; the outcome popups come from decode when the response
     * data arrives.
     */
    private void handleUpdateLinkDelayCallback(int errorCode, List<Command<?>> commands)
    {
        if (errorCode != 0)
        {
            LOG.info("Update link delay send action returned error code: " + errorCode);
        }
        setEnabled(true);

    }

    @Override
    public void init()
    {
        // Enabled at once, since no device state is needed before sending.
        setEnabled(true);
    }

    @Override
    public void decode(final FspRealTimeDataObject data)
    {
        try
        {
            // Other real-time data passes through untouched, so only link-delay replies lead to a
            // popup.
            if (findPositiveMatch(data.getName(0)))
            {
                List<Integer> failedSubsites = findFailedSubsites(data.getData());
                if (!failedSubsites.isEmpty())
                {
                    // The reduce starts from an empty string, giving ", 1, 11" for subsites 1 and
                    // 11, and substring(2) drops the leading separator; this works only because
                    // the list was checked as non-empty just above.
                    String failedSubsitesStr = new StringBuilder().append(failedSubsites.stream()
                        .map(integer -> integer.toString())
                        .reduce("",(s1,s2) -> s1 + ", " + s2)).toString().substring(2);
                    new ErrorPopup().display(
                        String.format(Popup.getMessageString(-393416),
                            failedSubsitesStr));
                }
                else
                {
                    new InfoPopup().display(-393418);
                }
            }
        }
        catch (final NotFoundException e)
        {
            // A lookup failure is logged and no popup is shown.
            LOG.info("Could not find parameters for data " + data.toString());
        }
    }

    private boolean findPositiveMatch(final String name)
    {
        // Null or empty names never match.
        if(name != null && !name.equals(""))
        {
        return (EnumSet.of(StatusOperation.UPDATE_LINK_DELAY_RESPONSE,
                           StatusOperation.UPDATE_LINK_DELAY_ERROR_RESPONSE).stream()
                           .flatMap(op -> op.getCommandsConfigurations().stream())
                           .anyMatch(cm -> name.equals(cm.getName())));
        }
        return false;
        
    }

    /**
     * Reads the bitmap from the last byte to the first, and each byte from its lowest bit up, so
     * the numbers come out ascending from 1: subsite = 8 * byteCounter + bit + 1. Bit 0 of
     * data[11] gives 1, bit 2 of data[10] gives 8*1+3 = 11, and bit 7 of data[0] gives 96. Any
     * other length, or null, is logged and yields an empty list.
     */
    private List<Integer> findFailedSubsites(byte[] data)
    {
        List<Integer> failedSubsites = new ArrayList<Integer>();
        if (data != null && data.length == BYTES_LENGTH)
        {
            for (int byteNum = BYTES_LENGTH-1, byteCounter = 0; byteNum >=0; byteNum--, byteCounter++)
            {
                byte byteInfo = data[byteNum];
                int bitInfo = 0;
                for (int bitNum = 0, bitCounter = 1; bitNum < SUBSITES_PER_BYTE; bitNum++, bitCounter++)
                {
                    // The byte is sign-extended to an int, but because the shift is below 8 the
                    // masked bit is still one of the byte's own bits.
                    bitInfo = (byteInfo >>> bitNum) & ONE_BIT_MASK;
                    if (bitInfo == 0b1)
                    {
                        // add this subsite to the failedList
                        failedSubsites.add(SUBSITES_PER_BYTE*byteCounter + bitCounter);
                    }
                }
            }            
        }
        else
            LOG.error("Could not find data or unexpected byte array received: " + (data == null ? "[]"
                : Arrays.toString(data)));
        return failedSubsites;
    }
}
