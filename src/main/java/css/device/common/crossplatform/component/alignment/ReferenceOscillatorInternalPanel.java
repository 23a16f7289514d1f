/*
 * Disables the controls in init and sends REFERENCE_OSCILLATOR_GET. valueReceived keeps the reply
 * as m_deviceValue, shows it in the spinner and the stored field, and enables the controls if the
 * last reported mode is serviceable. Adjust sends the spinner value with REFERENCE_OSCILLATOR_SET;
 * on success that value becomes m_deviceValue, and on failure m_deviceValue goes back into the
 * spinner. Save sends REFERENCE_OSCILLATOR_SAVE_SET with no value. updateValue receives mode
 * changes as a ChangeObserver and re-evaluates whether the controls are enabled.
 */
package css.device.common.crossplatform.component.alignment;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ChangeObserver;
import css.core.screens.component.ServicePanel;
import css.core.service.session.Command;
import css.core.service.session.Session;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentCommandConfiguration;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentOperation;
import css.device.common.crossplatform.component.mode.fsp.DeviceMode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Reference Oscillator Alignment tab: shows the oscillator value read from the device, sends a new
 * value with Adjust and stores it in the device with Save. The controls work in service mode only.
 */
public class ReferenceOscillatorInternalPanel extends ServicePanel implements ChangeObserver<DeviceMode> {

    private static final long serialVersionUID = -1250764316043117604L;
    private static final CssLogger LOG = CssLogger.getCssLogger(ReferenceOscillatorInternalPanel.class);

    private static final String BORDER_TITLE = "Reference Oscillator";
    private static final String CURRENT_LABEL = "Current Value:";
    private static final String STORED_LABEL = "Stored Value:";
    private static final String ADJUST_LABEL = "Adjust";
    private static final String SAVE_LABEL = "Save";
    private static final String VALUE_MESSAGE = "Set the reference oscillator value. Range: 0 to 4095.";
    private static final String ADJUST_MESSAGE = "Send the value to the reference oscillator.";
    private static final String SAVE_MESSAGE = "Save the current reference oscillator value to the device.";
    private static final String UNABLE_TO_GET_ERROR = "Unable to get the Reference Oscillator value.";
    private static final String UNABLE_TO_ADJUST_ERROR = "Unable to adjust the Reference Oscillator.";
    private static final String UNABLE_TO_SAVE_ERROR = "Unable to save the Reference Oscillator value.";

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 4095;
    /**
     * The spinner starts at 2048 and shows it until a value is read.
     */
    private static final int DEFAULT_VALUE = 2048;

    /**
     * Steps by 1 between 0 and 4095; the spinner edits this model, and Adjust reads its value from
     * it.
     */
    private final SpinnerNumberModel m_model = new SpinnerNumberModel(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, 1);
    private final JSpinner m_valueSpinner = new JSpinner(m_model);
    private final JTextField m_storedField = new JTextField(6);
    private final JButton m_adjustButton = new JButton(ADJUST_LABEL);
    private final JButton m_saveButton = new JButton(SAVE_LABEL);

    /** Value the device holds now, the fallback after a failed adjust. */
    private Integer m_deviceValue;
    /**
     * Starts at NA and is replaced on each updateValue call; valueReceived uses it to decide
     * whether to enable the controls.
     */
    private DeviceMode m_mode = DeviceMode.NA;

    public ReferenceOscillatorInternalPanel() {
        super();
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(BORDER_TITLE));
        m_storedField.setEditable(false);
        m_storedField.setEnabled(false);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(6, 10, 6, 10);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(new JLabel(CURRENT_LABEL), constraints);
        constraints.gridx = 1;
        add(m_valueSpinner, constraints);
        constraints.gridx = 2;
        add(m_adjustButton, constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        add(new JLabel(STORED_LABEL), constraints);
        constraints.gridx = 1;
        add(m_storedField, constraints);
        constraints.gridx = 2;
        add(m_saveButton, constraints);
        m_adjustButton.addActionListener(event -> sendValue());
        m_saveButton.addActionListener(event -> saveValue());
    }

    @Override
    public void init() {
        // The controls stay disabled until a value has been read.
        setControlsEnabled(false);
        Session session = getSession();
        if (session != null) {
            session.send(Task.of(this::valueReceived, AlignmentOperation.REFERENCE_OSCILLATOR_GET.getKey()));
        }
    }

    private void valueReceived(int status, List<Command<?>> commands) {
        // The value is looked up before the status check; a failed status or a missing value both
        // show the popup and leave the controls disabled.
        Integer value = AlignmentCommandConfiguration.REFERENCE_OSCILLATOR_VALUE.findValue(commands);
        if (status != 0 || value == null) {
            LOG.warn("Cannot get the reference oscillator value, status " + status);
            new ErrorPopup().display(UNABLE_TO_GET_ERROR);
            return;
        }
        m_deviceValue = value;
        // The value is clamped into the spinner's range, so a device value of 5000 shows as 4095
        // in the spinner while m_deviceValue and the stored field keep 5000.
        m_model.setValue(Integer.valueOf(Math.max(MIN_VALUE, Math.min(MAX_VALUE, value.intValue()))));
        m_storedField.setText(value.toString());
        setControlsEnabled(m_mode.isServiceable());
    }

    private void sendValue() {
        // The value is captured before sending, so the callback records exactly what was sent even
        // if the spinner changes in the meantime.
        final Integer value = (Integer) m_model.getValue();
        getSession().send(Task.of((status, commands) -> {
            if (status != 0) {
                LOG.warn("Cannot adjust the reference oscillator, status " + status);
                new ErrorPopup().display(UNABLE_TO_ADJUST_ERROR);
                // If no value was ever read there is nothing to return to, and the spinner keeps
                // the rejected value.
                if (m_deviceValue != null) {
                    m_model.setValue(m_deviceValue);
                }
            } else {
                // The stored field is not updated here; only a successful Save copies the adjusted
                // value into it.
                m_deviceValue = value;
            }
        }, AlignmentOperation.REFERENCE_OSCILLATOR_SET.getKey(),
                AlignmentCommandConfiguration.REFERENCE_OSCILLATOR_VALUE.generate(value)));
    }

    private void saveValue() {
        // Save sends no value; on success the stored field shows m_deviceValue, the last value the
        // device confirmed.
        getSession().send(Task.of((status, commands) -> {
            if (status != 0) {
                LOG.warn("Cannot save the reference oscillator value, status " + status);
                new ErrorPopup().display(UNABLE_TO_SAVE_ERROR);
            } else if (m_deviceValue != null) {
                m_storedField.setText(m_deviceValue.toString());
            }
        }, AlignmentOperation.REFERENCE_OSCILLATOR_SAVE_SET.getKey()));
    }

    @Override
    public void updateValue(DeviceMode mode) {
        // A null mode throws before anything changes.
        m_mode = Objects.requireNonNull(mode);
        // Enabling needs both a serviceable mode and a value already read, so a mode change before
        // the first reply leaves the controls disabled.
        setControlsEnabled(mode.isServiceable() && m_deviceValue != null);
    }

    private void setControlsEnabled(boolean enabled) {
        m_valueSpinner.setEnabled(enabled);
        m_adjustButton.setEnabled(enabled);
        m_saveButton.setEnabled(enabled);
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        // The oscillator value is not sent as real-time data.
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        Set<StatusBarComponent> components = new HashSet<StatusBarComponent>();
        // The spinner, Adjust and Save each carry a status-bar message.
        components.add(new StatusBarComponent(this, m_valueSpinner, VALUE_MESSAGE));
        components.add(new StatusBarComponent(this, m_adjustButton, ADJUST_MESSAGE));
        components.add(new StatusBarComponent(this, m_saveButton, SAVE_MESSAGE));
        return components;
    }
}
