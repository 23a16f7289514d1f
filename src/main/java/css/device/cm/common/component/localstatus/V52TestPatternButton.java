/*
 * Drives the V.52 test pattern through a two-state button that offers either start or stop. A
 * click sends the start or stop operation, each carrying an initialize-V.52 command, and disables
 * the button until the matching callback re-enables it and, on success, flips the offered action.
 * Separately, decode reads the comparator state from real-time data and sets both whether the
 * button is usable and which action it offers, so device reports can override what a callback
 * left. The button begins disabled and stays so until such a report arrives.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.StartStopServiceButton;
import css.core.service.NotFoundException;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.cm.common.component.localstatus.state.ComparatorState;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.common.fsp.StatusOperation;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class V52TestPatternButton extends StartStopServiceButton
{
    /**
     * Maps the numeric status carried in the initialize-V.52 command reply to active or inactive.
     */
    private enum PatternStatus
    {
        ACTIVE(1), INACTIVE(0);

        private int code;
        /**
         * Built after both constants exist; findByCode returns null for any code other than 0 or
         * 1.
         */
        static final Map<Integer, PatternStatus> codeToEnum = Arrays.stream(PatternStatus.values())
            .collect(Collectors.toMap(p -> p.code, p -> p));

        PatternStatus(int code)
        {
            this.code = code;
        }

        static PatternStatus findByCode(final Integer code)
        {
            return codeToEnum.get(code);
        }
    }
    private static final long serialVersionUID = -8761193200556653052L;
    private static final CssLogger LOG = CssLogger.getCssLogger(V52TestPatternButton.class);
    private static final String START_V52_TEST_BUTTON_LABEL = "Start V.52 Test Pattern";
    private static final String STOP_V52_TEST_BUTTON_LABEL = "Stop V.52 Test Pattern";
    private static final String START_V52_TEST_BUTTON_TOOLTIP = "Starts the V.52 Test Pattern transmission.";
    private static final String STOP_V52_TEST_BUTTON_TOOLTIP = "Stops the V.52 Test Pattern transmission.";
    private static final String V52TEST_BUTTON_STATUS_MSG = "Click the button to initiate/terminate the V.52 pattern transmission.";

    /**
     * Constructs a start/stop button for V52 pattern transmission
     */
    public V52TestPatternButton()
    {
        super(START_V52_TEST_BUTTON_LABEL, STOP_V52_TEST_BUTTON_LABEL);
        setToolTipText(START_V52_TEST_BUTTON_TOOLTIP, Action.START);
        setToolTipText(STOP_V52_TEST_BUTTON_TOOLTIP, Action.STOP);
        setStatusMessage(V52TEST_BUTTON_STATUS_MSG);
        // Stays disabled until decode has seen a comparator state that permits an action.
        setEnabled(false);
        addActionListener(this::startV52TestPattern, Action.START);
        addActionListener(this::stopV52TestPattern, Action.STOP);
    }

    private void startV52TestPattern(ActionEvent event)
    {
        setEnabled(false);
        getSession().send(Task.of(this::handleStartV52TestPatternCallback,
            StatusOperation.V52_TEST_PATTERN_START.getKey(),
            StatusCommand.INITIALIZE_V52_PROCESS.generate(null)));
    }

    private void handleStartV52TestPatternCallback(int errorCode, List<Command<?>> commands)
    {
        // Re-enabled before the outcome is checked, so the user can retry after a failure.
        setEnabled(true);
        // Failure means a nonzero error code or a reported INACTIVE status; a status code other
        // than 0 or 1 maps to null and takes the success branch, moving the button to STOP.
        if (errorCode != 0
            || PatternStatus.findByCode(StatusCommand.INITIALIZE_V52_PROCESS.findValue(commands))
                == PatternStatus.INACTIVE)
        {
            LOG.info("Start V.52 pattern transmission action returned error code: " + errorCode);
            new ErrorPopup().display(-393419);
        }
        else
        {
            setActiveAction(Action.STOP);
        }
    }

    private void stopV52TestPattern(ActionEvent event)
    {
        setEnabled(false);
        getSession().send(Task.of(this::handleStopV52TestPatternCallback,
            StatusOperation.V52_TEST_PATTERN_STOP.getKey(),
            StatusCommand.INITIALIZE_V52_PROCESS.generate(null)));
    }

    private void handleStopV52TestPatternCallback(int errorCode, List<Command<?>> commands)
    {
        // Only the error code is checked here; the reply status is not read.
        setEnabled(true);
        if (errorCode != 0)
        {
            LOG.info("Stop V.52 pattern transmission action returned error code: " + errorCode);
            new ErrorPopup().display(-393420);
        }
        else
        {
            setActiveAction(Action.START);
        }
    }

    @Override
    public void init()
    {
        // Reset to disabled; decode decides when it becomes usable again.
        setEnabled(false);
    }

    @Override
    public void decode(FspRealTimeDataObject data)
    {
        try
        {
            byte[] comparatorStateBytes = data.getValue(StatusCommand.V52_AND_1031HZ_PATTERN_TRANSMISSION.getName());
            // Only the first byte of the value carries the state code.
            ComparatorState comparatorStatus = ComparatorState.findByCode(comparatorStateBytes[0]);

            // ENABLED or DISABLED: the button is usable and offers start.
            if (EnumSet.of(ComparatorState.ENABLED, ComparatorState.DISABLED).contains(comparatorStatus))
            {
                setEnabled(true);
                setActiveAction(Action.START);
            }
            else if (EnumSet.of(ComparatorState.DISABLED_V52_ACTIVE,
                ComparatorState.OUTBOUND_TRAFFIC_DISABLED_V52_ACTIVE,
                ComparatorState.OUTBOUND_TRAFFIC_DISABLED_V52_INACTIVE).contains(comparatorStatus))
            {
                // For the three V.52-related states listed, the button is usable and offers stop.
                setEnabled(true);
                setActiveAction(Action.STOP);
            }
            else
            {
                // Any other state leaves the button unusable, still showing stop.
                setEnabled(false);
                setActiveAction(Action.STOP);
            }
        }
        catch (NotFoundException e)
        {
            // A missing value is logged and the button keeps its current state.
            LOG.info("Could not find parameters for data " + data.toString());
        }
    }
}
