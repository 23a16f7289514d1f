/*
 * Controls the Phase 2 1031 Hz test pattern through a start/stop button. A click disables the
 * button and sends a start or stop task over the session. The task callback enables the button
 * again and, on success, switches the active action; on failure it shows an error popup.
 * Separately, each real-time data frame sets the enabled state and the active action from the
 * comparator state in the pattern transmission field, so incoming frames can override what the
 * callbacks set.
 */
package css.device.cm.trunking.localstatus.components;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.StartStopServiceButton;
import css.core.service.NotFoundException;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.cm.common.component.localstatus.V52TestPatternButton;
import css.device.cm.common.component.localstatus.state.ComparatorState;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.common.fsp.StatusOperation;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class P2_1031HzTestPatternButton extends StartStopServiceButton
{
    private static final long serialVersionUID = 6726931373660981479L;
    private static final CssLogger LOG = CssLogger.getCssLogger(V52TestPatternButton.class);
    private static final String START_P2_1031_TEST_BUTTON_LABEL = "Start 1031 Hz Test Pattern";
    private static final String STOP_P2_1031_TEST_BUTTON_LABEL = "Stop 1031 Hz Test Pattern";
    private static final String START_P2_1031_TEST_BUTTON_TOOLTIP =
            "Starts the Phase 2 1031 Hz Test Pattern transmission.";
    private static final String STOP_P2_1031_TEST_BUTTON_TOOLTIP = "Stops the 1031 Hz Test Pattern transmission.";
    private static final String P2_1031_TEST_BUTTON_STATUS_MSG =
            "Click the button to initiate/terminate the 1031 Hz pattern transmission.";

    public P2_1031HzTestPatternButton()
    {
        super(START_P2_1031_TEST_BUTTON_LABEL, STOP_P2_1031_TEST_BUTTON_LABEL);
        setToolTipText(START_P2_1031_TEST_BUTTON_TOOLTIP, StartStopServiceButton.Action.START);
        setToolTipText(STOP_P2_1031_TEST_BUTTON_TOOLTIP, StartStopServiceButton.Action.STOP);
        setStatusMessage(P2_1031_TEST_BUTTON_STATUS_MSG);
        // The button stays disabled until a decoded frame reports a state that allows the test.
        setEnabled(false);
        addActionListener(this::start1031HzTestPattern, StartStopServiceButton.Action.START);
        addActionListener(this::stop1031HzTestPattern, StartStopServiceButton.Action.STOP);
    }

    private void start1031HzTestPattern(ActionEvent event)
    {
        // Disabling before sending blocks a second click while the task is outstanding;
        // handleStartTestPattern enables the button again.
        setEnabled(false);
        getSession().send(Task.of(this::handleStartTestPattern, StatusOperation.P2_1031_TEST_PATTERN_START.getKey(),
                                  StatusCommand.INITIALIZE_P2_1031_PROCESS.generate(null)));
    }

    private void handleStartTestPattern(int returnCode, List<Command<?>> responses)
    {
        setEnabled(true);
        // Start counts as successful only when the return code is 0 and the reply status is not
        // INACTIVE. A status of 1 (ACTIVE), or a code that matches no PatternStatus (giving null),
        // both switch the button to STOP. A return code of 0 with status 0 leads to the error
        // popup.
        if (returnCode == 0 &&
            PatternStatus.findByCode(StatusCommand.INITIALIZE_P2_1031_PROCESS.findValue(responses)) !=
            PatternStatus.INACTIVE)
        {
            setActiveAction(StartStopServiceButton.Action.STOP);
        }
        else
        {
            LOG.info("Start P2 1031Hz pattern transmission action returned error code: " + returnCode);
            new ErrorPopup().display(-393422);
        }
    }

    private void stop1031HzTestPattern(ActionEvent event)
    {
        setEnabled(false);
        // Stop sends the same command as start, told apart only by the operation key.
        getSession().send(Task.of(this::handleStopTestPattern, StatusOperation.P2_1031_TEST_PATTERN_STOP.getKey(),
                                  StatusCommand.INITIALIZE_P2_1031_PROCESS.generate(null)));
    }

    private void handleStopTestPattern(int returnCode, List<Command<?>> responses)
    {
        setEnabled(true);
        // Stop success depends only on the return code; the responses are not inspected.
        if (returnCode != 0)
        {
            LOG.info("Stop P2 1031Hz pattern transmission action returned error code: " + returnCode);
            new ErrorPopup().display(-393423);
        }
        else
        {
            setActiveAction(StartStopServiceButton.Action.START);
        }
    }

    @Override
    public void init()
    {
        setEnabled(false);
    }

    @Override
    public void decode(FspRealTimeDataObject data)
    {
        try
        {
            byte[] testPatternTransmissionArray = data.getValue(StatusCommand.V52_AND_1031HZ_PATTERN_TRANSMISSION.getName());
            ComparatorState state = ComparatorState.findByCode(testPatternTransmissionArray[0]);
            // Three outcomes are possible. ENABLED or DISABLED enables the button and offers
            // start. The three V52 and outbound-traffic states disable it and offer start.
            // DISABLED_P2_1031_ACTIVE enables it and offers stop. Any other state, including an
            // unmatched code, leaves the button as it was.
            if (EnumSet.of(ComparatorState.ENABLED, ComparatorState.DISABLED).contains(state))
            {
                setEnabled(true);
                setActiveAction(Action.START);
            }
            else
            {
                if (EnumSet.of(ComparatorState.DISABLED_V52_ACTIVE,
                               ComparatorState.OUTBOUND_TRAFFIC_DISABLED_V52_ACTIVE,
                               ComparatorState.OUTBOUND_TRAFFIC_DISABLED_V52_INACTIVE).contains(state))
                {
                    setEnabled(false);
                    setActiveAction(Action.START);
                }
                else if (state == ComparatorState.DISABLED_P2_1031_ACTIVE)
                {
                    setEnabled(true);
                    setActiveAction(Action.STOP);
                }
            }
        }
        catch (NotFoundException e)
        {
            // A frame without the pattern transmission field leaves the button unchanged and is
            // logged at info level.
            LOG.info("Could not find parameters for data " + data.toString());
        }
    }

    /**
     * Maps the numeric status in the start reply to a value. codeToEnum is built once from
     * values(), and Collectors.toMap throws on duplicate keys, so the codes must stay distinct.
     */
    private enum PatternStatus
    {
        ACTIVE(1), INACTIVE(0);

        static final Map<Integer, PatternStatus> codeToEnum = Arrays.stream(PatternStatus.values())
                                                                    .collect(Collectors.toMap(status -> status.code,
                                                                                              status -> status));

        private int code;

        PatternStatus(int code)
        {
            this.code = code;
        }

        /**
         * Codes other than 0 and 1 return null.
         */
        static PatternStatus findByCode(Integer patternState)
        {
            return codeToEnum.get(patternState);
        }
    }
}
