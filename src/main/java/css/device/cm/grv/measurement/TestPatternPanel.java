package css.device.cm.grv.measurement;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ChangeObserver;
import css.core.screens.component.FrameClosingListener;
import css.core.screens.component.ServicePanel;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.cm.grv.fsp.CommonOperation;
import css.device.cm.grv.fsp.CommonSessionCommand;
import css.device.cm.grv.localstatus.status.ComparatorMode;
import css.device.cm.grv.measurement.fsp.MeasurementCommandConfiguration;
import css.device.cm.grv.measurement.fsp.MeasurementOperation;
import css.device.common.crossplatform.component.mode.fsp.DeviceMode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The <tt>TestPatternPanel</tt> class implements service panel for managing with the comparator test patterns.
 */
public class TestPatternPanel extends ServicePanel implements ChangeObserver<DeviceMode> {

    private static final long serialVersionUID = 224777494369462713L;

    /** Logger of the class. */
    private static final CssLogger LOG = CssLogger.getCssLogger(TestPatternPanel.class);

    /** Instance of start transmission JButton. */
    private JButton startTransmissionButton;
    /** Instance of stop transmission JButton. */
    private JButton stopTransmissionButton;
    /** Transmission panel for switching between startTransmissionButton and stopTransmissionButton. */
    private JComponent transmissionPanel;
    /** Grid bag constraint for starty and stop transmission buttons. */
    private GridBagConstraints transmissionButtonGrid;
    /** Combo box of available pattern items. */
    private JComboBox<Pattern> patternComboBox;

    /** Text for select pattern text. */
    private static final String SELECT_PATTERN_LABEL = "Select Pattern to Transmit";
    /** Tool tip code for select pattern text. */
    private static final String SELECT_PATTERN_TOOL_TIP = "Transmit frequency value.";
    /** Message for the select pattern combo box. */
    private static final String SELECT_PATTERN_MESSAGE = "Choose one of the patterns from the given choices.";
    /** Text for start transmission button. */
    private static final String START_TRANSMISSION_BUTTON_LABEL = "Start Pattern Transmission";
    /** Tool tip code for start transmission button. */
    private static final String START_TRANSMISSION_BUTTON_TOOLTIP = "Initiates the pattern transmission.";
    /** Message for the start transmission button. */
    private static final String START_TRANSMISSION_BUTTON_MESSAGE =
            "Click the button to initiate the pattern transmission.";
    /** Text for stop transmission button. */
    private static final String STOP_TRANSMISSION_BUTTON_LABEL = "Stop Pattern Transmission";
    /** Tool tip code for stop transmission button. */
    private static final String STOP_TRANSMISSION_BUTTON_TOOLTIP = "Terminates the pattern transmission.";
    /** Message for the stop transmission button. */
    private static final String STOP_TRANSMISSION_BUTTON_MESSAGE =
            "Click the button to terminate the pattern transmission.";
    /** Message of confirmation popup when test pattern starts. */
    private static final String START_TRANSMISSION_CONFIRM_MESSAGE
            = "If the GRV is configured for Main/Alt operation be sure to place the other\n"
                    + "comparator (which is located in the same chassis) in service mode.\n"
                    + "\n"
                    + "Press OK if you want to continue.";
    /** Message of informational message box when test pattern stops. */
    private static final String STOP_TRANSMISSION_INFO_MESSAGE =
            "Be sure to cancel service mode operation on the other comparator.";
    /** Information title text. */
    private static final String INFORMATION = "Information";

    /** The device mode. */
    private DeviceMode mode;
    /** The current comparator mode. */
    private ComparatorMode comparatorMode;

    /** Constructor. */
    public TestPatternPanel() {
        super();

        setLayout(new GridBagLayout());

        GridBagConstraints constraint = new GridBagConstraints();
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.insets = new Insets(20, 5, 2, 5);

        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.gridwidth = 1;
        constraint.gridheight = 1;
        add(createPatternPanel(), constraint);

        constraint.insets = new Insets(2, 5, 2, 5);
        constraint.gridy = 1;
        add(transmissionPanel = createTransmissionPanel(), constraint);

        constraint.insets = new Insets(2, 5, 20, 5);
        constraint.fill = GridBagConstraints.BOTH;
        constraint.anchor = GridBagConstraints.PAGE_END;
        constraint.gridwidth = 1;
        constraint.weightx = 1d;
        constraint.weighty = 1d;
        constraint.gridy = 2;
        constraint.gridx = 0;
        add(Box.createRigidArea(new Dimension(10, 1)), constraint);
        constraint.weightx = 0d;
        constraint.gridx = 1;
        // The 610-pixel spacer fixes the width of the middle column. The side columns take the
        // extra width, which keeps the content centred.
        add(Box.createRigidArea(new Dimension(610, 1)), constraint);
        constraint.weightx = 1d;
        constraint.gridx = 2;
        add(Box.createRigidArea(new Dimension(10, 1)), constraint);

        addControllers();
        setActionComponentsEnabled(false);
    }

    /**
     * Creates and returns pattern panel component.
     * @return the pattern panel
     */
    private JComponent createPatternPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraint = new GridBagConstraints();
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.insets = new Insets(6, 5, 2, 5);

        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.gridwidth = 1;
        constraint.gridheight = 1;

        constraint.gridx = 1;
        panel.add(new ServicePanel.ComponentWrapper(this, new JLabel(SELECT_PATTERN_LABEL))
                .setToolTipCode(SELECT_PATTERN_TOOL_TIP).build(), constraint);

        constraint.gridx = 3;
        // The combo starts with NONE alone until the comparator mode is known.
        patternComboBox = (JComboBox<Pattern>) new ServicePanel.ComponentWrapper(this,
                new JComboBox<Pattern>(EnumSet.of(Pattern.NONE).toArray(new Pattern[1])))
                .setToolTipCode(SELECT_PATTERN_TOOL_TIP).build();
        panel.add(patternComboBox, constraint);

        constraint.anchor = GridBagConstraints.PAGE_END;
        constraint.insets = new Insets(5, 5, 6, 5);
        constraint.gridy = 1;

        constraint.gridx = 0;
        // The spacer row sets the column widths: 200 pixels each for the label and the combo, with
        // a 10-pixel gap between them.
        panel.add(Box.createRigidArea(new Dimension(5, 1)), constraint);
        constraint.gridx = 1;
        panel.add(Box.createRigidArea(new Dimension(200, 1)), constraint);
        constraint.gridx = 2;
        panel.add(Box.createRigidArea(new Dimension(10, 1)), constraint);
        constraint.gridx = 3;
        panel.add(Box.createRigidArea(new Dimension(200, 1)), constraint);
        constraint.gridx = 4;
        panel.add(Box.createRigidArea(new Dimension(5, 1)), constraint);

        return panel;
    }

    /**
     * Creates and returns start and stop transmission component.
     * @return the transmission panel
     */
    private JComponent createTransmissionPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraint = new GridBagConstraints();
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.insets = new Insets(6, 5, 5, 5);

        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.gridwidth = 1;
        constraint.gridheight = 1;

        startTransmissionButton = (JButton) new ServicePanel.ComponentWrapper(this,
                new JButton(START_TRANSMISSION_BUTTON_LABEL)).setToolTipCode(START_TRANSMISSION_BUTTON_TOOLTIP).build();
        startTransmissionButton.setMnemonic(KeyEvent.VK_UNDEFINED);
        panel.add(startTransmissionButton, constraint);
        // The clone is made before the constraints are changed for the spacer row below, so it
        // keeps the button cell at gridx 1, gridy 0.
        transmissionButtonGrid = (GridBagConstraints) constraint.clone();
        stopTransmissionButton = (JButton) new ServicePanel.ComponentWrapper(this,
                new JButton(STOP_TRANSMISSION_BUTTON_LABEL)).setToolTipCode(STOP_TRANSMISSION_BUTTON_TOOLTIP).build();
        // The stop button is not added here; only the start button is shown until a transmission
        // starts.
        stopTransmissionButton.setMnemonic(KeyEvent.VK_UNDEFINED);

        constraint.insets = new Insets(5, 5, 5, 5);
        constraint.anchor = GridBagConstraints.PAGE_END;
        constraint.gridy = 1;
        constraint.gridx = 0;
        panel.add(Box.createRigidArea(new Dimension(100, 1)), constraint);
        constraint.gridx = 1;
        panel.add(Box.createRigidArea(new Dimension(200, 1)), constraint);
        constraint.gridx = 2;
        panel.add(Box.createRigidArea(new Dimension(100, 1)), constraint);
        return panel;
    }

    /** Adds controller into buttons. */
    private void addControllers() {

        startTransmissionButton.addActionListener(event -> {
            if (JOptionPane.showConfirmDialog(this, START_TRANSMISSION_CONFIRM_MESSAGE, INFORMATION,
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                Pattern pattern = (Pattern) patternComboBox.getSelectedItem();
                // The start command is sent only for a real pattern; NONE or an empty selection
                // does nothing after the confirmation.
                if (pattern != null && pattern != Pattern.NONE) {
                    getSession().send(Task.of(this::startPatternCallbackHandling,
                            MeasurementOperation.ASTRO_TEST_PATTERN_START_SET.getKey(),
                            MeasurementCommandConfiguration.TEST_PATTERN_VALUE.generate(pattern.getCode())));
                }
            }
        });
        stopTransmissionButton.addActionListener(event -> {
            // The notice is shown before the stop command and does not ask for confirmation, so
            // the stop is always sent.
            JOptionPane.showMessageDialog(this, STOP_TRANSMISSION_INFO_MESSAGE);
            getSession().send(Task.of(this::stopPatternCallbackHandling,
                    MeasurementOperation.ASTRO_TEST_PATTERN_STOP_SET.getKey()));
        });
    }

    /**
     * This method is called when a task containing a ASTRO_TEST_PATTERN_START_SET command sent to the comparator.
     * If anything went wrong then an error popup will be shown else start transmission button will be replaced
     * to stop transmission button in transmission panel.
     * @param status result code of the task, 0 on success
     * @param receivedCommandMessages List of received command messages
     */
    private void startPatternCallbackHandling(int status, List<Command<?>> receivedCommandMessages) {

        if (status != 0) {
            LOG.warn("Cannot start pattern transmission");
            new ErrorPopup().display(-327847);

        } else {
            // The combo is locked while transmitting so the shown pattern stays the one being
            // sent.
            switchButton(stopTransmissionButton);
            patternComboBox.setEnabled(false);
        }

    }

    /**
     * This method is called when a task containing a ASTRO_TEST_PATTERN_STOP_SET command sent to the comparator.
     * If anything went wrong then an error popup will be shown else stop transmission button will be replaced
     * to start transmission button in transmission panel.
     * @param status result code of the task, 0 on success
     * @param receivedCommandMessages List of received command messages
     */
    private void stopPatternCallbackHandling(int status, List<Command<?>> receivedCommandMessages) {

        if (status != 0) {
            LOG.warn("Cannot stop pattern transmission");
            new ErrorPopup().display(-327849);
        } else {
            switchButton(startTransmissionButton);
            // Re-enabling here does not check the device mode; updateValue or the frame closing
            // listener restores the mode-based state.
            patternComboBox.setEnabled(true);
        }

    }

    /**
     * Switch view of start and stop buttons.
     * @param button button to show
     */
    private void switchButton(JButton button) {
        // Both buttons are removed first so that exactly one is ever in the panel. isTestActive
        // relies on this: the stop button being present means a test is running.
        transmissionPanel.remove(startTransmissionButton);
        transmissionPanel.remove(stopTransmissionButton);
        // The start button's cloned constraints are reused so either button takes the same cell.
        transmissionPanel.add(button, transmissionButtonGrid);
        transmissionPanel.revalidate();
        transmissionPanel.repaint();
    }

    /**
     * Enables or disable components.
     * @param value value to set
     */
    private void setActionComponentsEnabled(boolean value) {
        patternComboBox.setEnabled(value);
        startTransmissionButton.setEnabled(value);
        stopTransmissionButton.setEnabled(value);
    }

    /**
     * Sets items of the combo box depending on given comparator mode {@code mode}.
     * @param mode the comparator mode
     */
    private void reloadComboBoxModel(final ComparatorMode mode) {

        if (mode != null) {
            // In ANALOG mode every real tone is offered. NONE and V.52 (FDMA) are excluded. Any
            // other non-null mode offers only V.52 (FDMA).
            if (mode == ComparatorMode.ANALOG) {
                Set<Pattern> patterns = EnumSet.allOf(Pattern.class);
                patterns.removeAll(EnumSet.of(Pattern.NONE, Pattern.V_52_FDMA));
                patternComboBox.setModel(new DefaultComboBoxModel<>(patterns.toArray(new Pattern[patterns.size()])));
            } else {
                patternComboBox.setModel(new DefaultComboBoxModel<>(EnumSet.of(Pattern.V_52_FDMA).toArray(new Pattern[1])));
            }
        } else {
            // With no comparator mode known, only NONE is listed, and the start handler refuses to
            // send it.
            patternComboBox.setModel(new DefaultComboBoxModel<>(EnumSet.of(Pattern.NONE).toArray(new Pattern[1])));
        }
        transmissionPanel.revalidate();
        transmissionPanel.repaint();
    }

    /** {@inheritDoc} */
    @Override
    public void updateValue(DeviceMode mode) {
        // A null mode is rejected; the frame closing listener is the only place that clears it.
        this.mode = Objects.requireNonNull(mode);
        reloadComboBoxModel(comparatorMode);
        // The actions are usable only while the device is serviceable.
        setActionComponentsEnabled(this.mode.isServiceable());
    }

    public void init() {
        reloadComboBoxModel(comparatorMode);
        // Everything stays disabled until the comparator mode reply arrives.
        setActionComponentsEnabled(false);
        getSession().send(Task.of(this::recognizeComparatorModeCallbackHandling,
                CommonOperation.COMPARATOR_MODE_GET.getKey(), CommonSessionCommand.COMPARATOR_MODE.generate(null)));
    }

    /**
     * This method is called when a task containing a {@link CommonOperation#COMPARATOR_MODE_GET} command sent
     * to the comparator. If anything went wrong then an error popup will be shown else enable actions components.
     * @param status result code of the task, 0 on success
     * @param receivedCommands List of received command messages
     */
    private void recognizeComparatorModeCallbackHandling(final int status, final List<Command<?>> receivedCommands) {
        // The reply is read before status is checked, so on failure comparatorData may be missing;
        // only its first element is used, and only when status is 0.
        Integer[] comparatorData = CommonSessionCommand.COMPARATOR_MODE.findValue(receivedCommands);
        ComparatorMode newComparatorMode;

        // The assignment inside the condition runs only when status is 0; an unknown mode code
        // yields null and takes the error branch, which closes the frame.
        if (status == 0
                && (newComparatorMode = ComparatorMode.findByCode(comparatorData[0])) != null) {
            comparatorMode = newComparatorMode;
            reloadComboBoxModel(comparatorMode);
            // The device mode may still be unset here; the components stay disabled until
            // updateValue delivers a serviceable mode.
            setActionComponentsEnabled(mode != null && mode.isServiceable());

            // The pattern query is chained after the mode query because the combo model must match
            // the comparator mode before the current pattern is selected in it.
            getSession().send(Task.of(this::recognizeTestPatternCallbackHandling,
                    MeasurementOperation.ASTRO_TEST_PATTERN_GET.getKey(),
                    MeasurementCommandConfiguration.TEST_PATTERN_VALUE.generate(null)));
        } else {
            LOG.warn("Cannot get current Comparator Mode value");
            new ErrorPopup().display("Cannot get current Comparator Mode");
            getFrameRequestClosingListener().actionPerformed();
        }
    }

    /**
     * This method is called when a task containing a ASTRO_TEST_PATTERN_GET command sent to the comparator.
     * If anything went wrong then an error popup will be shown else the panel is updated according to
     * the received pattern.
     * @param status result code of the task, 0 on success
     * @param receivedCommandMessages List of received command messages
     */
    private void recognizeTestPatternCallbackHandling(int status, List<Command<?>> receivedCommandMessages) {

        if (status == 0) {
            Byte patternCode = MeasurementCommandConfiguration.TEST_PATTERN_VALUE.findValue(
                    receivedCommandMessages);
            // A code with no Pattern, or none at all, falls back to NONE, which restores the start
            // button.
            Pattern.findByCode(patternCode).updateTestPatternStatus(this);
        } else {
            LOG.warn("Cannot get pattern value.");
            new ErrorPopup().display(-327846);
        }
    }

    public void decode(FspRealTimeDataObject fspRtDo) {
        int errorCode = fspRtDo.getError();

        if (fspRtDo.getOpCode() == MeasurementOperation.START_TRANSMISSION_ERROR_REAL_TIME.getCode().byteValue()
                        && fspRtDo.getSubOpCode() == MeasurementOperation.START_TRANSMISSION_ERROR_REAL_TIME
                                .getSubCode().byteValue() || errorCode != 0
                                && errorCode == MeasurementOperation.START_TRANSMISSION_ERROR_REAL_TIME.getSubCode()
                                        .intValue()) {
            // A match needs opcode and sub-opcode, or a nonzero error equal to the sub-opcode; &&
            // binds tighter than ||, so these are two separate alternatives.
            byte[] body = fspRtDo.getData();
            // The error code is taken from the last body byte; an empty or missing body gives
            // null, which findByCode maps to UNKNOWN_STATE.
            Byte patternCode = body != null && body.length > 0 ? body[body.length - 1] : null;
            PatternErrorCode.findByCode(patternCode).updateTestPatternStatus(this);
        } else {
            LOG.info("Received unrecognized fsp real time data [error code: " + fspRtDo.getError()
                    + ", opcode: " + Integer.toHexString(fspRtDo.getOpCode())
                    + ", sub-opcode: " + Integer.toHexString(fspRtDo.getSubOpCode()) + "]");
        }
    }

    public Set<StatusBarComponent> getStatusBarComponents() {
        Set<StatusBarComponent> components = new HashSet<>();

        components.add(new StatusBarComponent(this, startTransmissionButton, START_TRANSMISSION_BUTTON_MESSAGE));
        components.add(new StatusBarComponent(this, stopTransmissionButton, STOP_TRANSMISSION_BUTTON_MESSAGE));
        components.add(new StatusBarComponent(this, patternComboBox, SELECT_PATTERN_MESSAGE));
        return components;
    }

    public FrameClosingListener getFrameClosingListener() {
        return () -> {
            setActionComponentsEnabled(false);
            // Clearing both modes makes the next init start from the NONE-only list with the
            // controls disabled.
            mode = null;
            comparatorMode = null;
        };
    }

    /**
     * Returns whether test is active.
     * @return test active
     */
    public boolean isTestActive() {
        // A test counts as active exactly when the stop button is in the transmission panel.
        Component[] components = transmissionPanel.getComponents();
        for (Component component : components) {
            if (component.equals(stopTransmissionButton)) {
                return true;
            }
        }
        return false;
    }

    /** Enumerates pattern error codes that can come as bytes and maps it with error code messages. */
    private enum PatternErrorCode {

        /** Test pattern feature is disabled. */
        DISABLED(-327850, (byte) 0x01),
        /** Test pattern feature is failed. */
        FAILED(-327851, (byte) 0x02),
        /** Test pattern feature was requested with invalid pattern value. */
        INVALID_PATTERN(-327852, (byte) 0x03),
        /** Test pattern feature was requested with uknown state of pattern. */
        UNKNOWN_STATE(-327853, (byte) 0x04);

        /**  Error code of the message of string pattern. */
        private int messageCode;

        /** Code of the pattern, represents as byte. */
        private Byte code;

        /** Map from code to PatternErrorCode. */
        private static final Map<Byte, PatternErrorCode> CODE_TO_ERROR_CODE = Arrays.asList(PatternErrorCode.values())
                .stream().collect(Collectors.toMap(PatternErrorCode::getCode, code -> code));

        /**
         * Constructor.
         * @param messageCode error code of the test pattern
         * @param code the code of the pattern
         */
        private PatternErrorCode(int messageCode, Byte code) {
            this.messageCode = messageCode;
            this.code = code;
        }

        /**
         * Update test pattern status.
         * @param panel test pattern panel
         */
        void updateTestPatternStatus(TestPatternPanel panel) {
            // The popup is always shown, but the buttons are switched back only when a
            // transmission is shown as running.
            new ErrorPopup().display(messageCode);
            if (panel.isTestActive()) {
                panel.switchButton(panel.startTransmissionButton);
                panel.patternComboBox.setEnabled(true);
            }
        }

        /**
         * Returns code of pattern.
         * @return code
         */
        Byte getCode() {
            return code;
        }

        /**
         * Returns instance of {@link PatternErrorCode} for given {@code code}.
         * In case if code is not matched with any pattern value then {@code PatternErrorCode#UNKNOWN_STATE} is returned.
         * @param code pattern code
         * @return the matching error code
         */
        public static PatternErrorCode findByCode(Byte code) {
            // A null or unmatched byte becomes UNKNOWN_STATE, so a real-time error always produces
            // some popup.
            PatternErrorCode errorCode = CODE_TO_ERROR_CODE.get(code);
            if (errorCode == null) {
                LOG.info("Cannot recognize received pattern error code: "
                                + (code != null ? Integer.toHexString(code.intValue()) : null)
                                + ". UNKNOWN_STATE is returned");
                return PatternErrorCode.UNKNOWN_STATE;
            }
            return errorCode;
        }
    }

    /** Enumerates pattern type that can come as bytes and maps it with string pattern. */
    private enum Pattern {

        /** No Pattern. */
        NONE("None", (byte) 0x00) {
            @Override
            void updateTestPatternStatus(TestPatternPanel panel) {
                // NONE means nothing is being transmitted, so the start button is shown. It is
                // enabled only for a serviceable device.
                panel.switchButton(panel.startTransmissionButton);
                if (panel.mode != null && panel.mode.isServiceable()) {
                    panel.patternComboBox.setEnabled(true);
                }
            }
        },
        TONE_1_KHZ("1 kHz Tone", (byte) 0x0D),
        TONE_1_KHZ_WITH_PL_DPL("1 kHz Tone  with PL/DPL", (byte) 0x0E),
        TONE_7_HZ("7 Hz Tone", (byte) 0x0F),
        V_52_FDMA("V.52 (FDMA)", (byte) 0x010);

        /** Text representation of the pattern. */
        private String value;

        /** Code of the pattern, represents as byte. */
        private Byte code;

        /** Map from code to Pattern. */
        private static final Map<Byte, Pattern> CODE_TO_PATTERN = Arrays.asList(Pattern.values()).stream()
                .collect(Collectors.toMap(Pattern::getCode, pattern -> pattern));

        /**
         * Constructor.
         * @param value text representation
         * @param code corresponding pattern
         */
        private Pattern(String value, Byte code) {
            this.value = value;
            this.code = code;
        }

        /**
         * Update test pattern status.
         * @param panel test pattern panel
         */
        void updateTestPatternStatus(TestPatternPanel panel) {
            // The received pattern is selected first so the locked combo shows what is being
            // transmitted.
            panel.patternComboBox.setSelectedItem(this);
            panel.switchButton(panel.stopTransmissionButton);
            // The combo is locked only when the device is serviceable; otherwise it is already
            // disabled.
            if (panel.mode != null && panel.mode.isServiceable()) {
                panel.patternComboBox.setEnabled(false);
            }
        }

        /**
         * Returns code of pattern.
         * @return code
         */
        Byte getCode() {
            return code;
        }

        @Override
        public String toString() {
            // The combo box shows this text.
            return value;
        }

        /**
         * Returns instance of {@link Pattern} for given {@code code}.
         * In case if code is not matched with any pattern value then {@code Pattern#NONE} is returned.
         * @param code pattern code
         * @return the received pattern
         */
        public static Pattern findByCode(Byte code) {
            Pattern pattern = CODE_TO_PATTERN.get(code);
            if (pattern == null) {
                LOG.warn("Cannot recognize received pattern code: "
                        + (code != null ? Integer.toHexString(code.intValue()) : null)
                        + ". NONE is returned");
                return Pattern.NONE;
            }
            return pattern;
        }
    }
}
