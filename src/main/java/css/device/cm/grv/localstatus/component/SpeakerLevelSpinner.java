/*
 * Wraps a bounded number spinner for the local speaker level in a panel. A change made by the user
 * sends a SPEAKER_LEVEL_SET task carrying the new value as one byte. Values from init or from
 * real-time data go through setValueSilently, which mutes the send listener for one change event
 * so a reported level is not sent straight back. Enter or a lasting focus loss on the spinner's
 * text field resets typed digits that fall outside the bounds. Enabled state and tooltip are
 * forwarded to the inner spinner.
 */
package css.device.cm.grv.localstatus.component;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.core.service.NotFoundException;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.common.fsp.StatusOperation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpeakerLevelSpinner extends ServicePanel {

    private static final long serialVersionUID = -2669618432110203031L;
    private static final CssLogger LOG = CssLogger.getCssLogger(SpeakerLevelSpinner.class);

    private final StatusJSpinner speakerLevel;
    /**
     * Stays null unless setStatusMessage is called; read each time getStatusBarComponents builds
     * its entry.
     */
    private String statusMessage;
    /**
     * Bounds used both for the spinner model and for filtering levels reported in real-time data.
     */
    private final int minValue;
    private final int maxValue;
    private final int defaultValue;

    public SpeakerLevelSpinner(int defaultValue, int minValue, int maxValue ) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.setLayout(new GridBagLayout());

        Border innerBorder = BorderFactory.createEmptyBorder(1, 3, 1, 2);
        final CompoundBorder componentBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                this.getBackground().brighter(), this.getBackground().darker()), innerBorder);

        GridBagConstraints componentConstraints = new GridBagConstraints();
        componentConstraints.fill = GridBagConstraints.BOTH;
        componentConstraints.anchor = GridBagConstraints.CENTER;
        componentConstraints.insets = new Insets(0, 0, 0, 0);
        componentConstraints.weightx = 1;
        componentConstraints.weighty = 1;
        componentConstraints.gridx = 0;
        componentConstraints.gridy = 0;

        // The bounds are set on the model before the spinner is built, so arrow steps of 1 stop at
        // min and max.
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(new Integer(minValue));
        model.setMaximum(new Integer(maxValue));
        model.setStepSize(1);
        speakerLevel = new ComponentWrapper<>(this,
                new StatusJSpinner(model)).setBorder(componentBorder).build();
        // The send listener is added below, so this first value sends no level command.
        speakerLevel.setValue(defaultValue);
        this.add(speakerLevel, componentConstraints);
        // Goes through StatusJSpinner.addChangeListener, which wraps the listener in the mute
        // check.
        speakerLevel.addChangeListener( this::sendSpeakerLevelValue );
    }

    /**
     * The spinner holds an Integer; the cast to byte keeps its low 8 bits, which is exact for a
     * 0..20 range (for example 15 is sent as byte 15).
     */
    private void sendSpeakerLevelValue(ChangeEvent event){
        this.getSession().send( Task.of(
                this::handleSpeakerLevelChangeCallback,
                StatusOperation.SPEAKER_LEVEL_SET.getKey(),
                StatusCommand.SPEAKER_LEVEL.generate( new Byte((byte)((int)speakerLevel.getValue()) )) ));
    }

    /**
     * Only logs. The spinner keeps the value the user chose even when the device reports an error.
     */
    private void handleSpeakerLevelChangeCallback(int status, List<Command<?>> commands){
        if (status != 0){
            LOG.error("Speaker level send action returned error code: " + status);
        }
    }

    @Override
    public void init() {
        // Puts the spinner back to the default without sending a level command.
        speakerLevel.setValueSilently( defaultValue );
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        try {
            // The first byte is signed, so a raw 0xFF arrives as -1. The range check then drops
            // it, as it drops 25 with bounds 0..20, while 12 is shown.
            byte rawValue = ((byte[]) data.getValue(StatusCommand.SPEAKER_LEVEL.getName()))[0];
            int value = rawValue;

            if (value >= minValue && value <= maxValue ) {
                speakerLevel.setValueSilently(value);
            }
        } catch (NotFoundException e) {
            LOG.debug("Could not find desired parameters in data: " + data.toString());
        }
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        // The status bar entry is tied to the spinner's text field rather than to this wrapper
        // panel.
        return new HashSet<>(Arrays.asList(
                new StatusBarComponent(this, speakerLevel.speakerLevelTextField, statusMessage)));
    }

    @Override
    public void setToolTipText(String toolTipText) {
        speakerLevel.setToolTipText(toolTipText);
    }

    @Override
    public String getToolTipText() {
        return speakerLevel.getToolTipText();
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public void setEnabled(boolean enabled) {
        speakerLevel.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return speakerLevel.isEnabled();
    }

    /**
     * JSpinner that can skip the next change event and that checks typed values against the model
     * bounds.
     */
    private class StatusJSpinner extends JSpinner {

        private static final long serialVersionUID = -6775718506768076749L;

        private JFormattedTextField speakerLevelTextField;
        /**
         * Set by muteChangeListener and cleared after each change event passes through a wrapped
         * listener, or when the user presses Enter or the field loses focus permanently.
         */
        private volatile boolean isChangeEventMuted = false;

        private StatusJSpinner(SpinnerNumberModel spinnerNumberModel) {
            super(spinnerNumberModel);
            init();
        }

        private void init() {
            // The cast holds for the default editor of a SpinnerNumberModel, which is a
            // DefaultEditor subclass.
            speakerLevelTextField = ((DefaultEditor) this.getEditor()).getTextField();

            speakerLevelTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Clears any mute still pending, so the change that follows the user's
                        // edit reaches the send listener.
                        isChangeEventMuted = false;
                        validateSpeakerVolumeValue();
                    }
                }
            });

            speakerLevelTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Temporary focus loss, such as switching windows, leaves the text and the
                    // mute flag untouched.
                    if (e.isTemporary() == false) {
                        isChangeEventMuted = false;
                        validateSpeakerVolumeValue();
                    }
                }
            });
        }

        @Override
        public void addChangeListener(ChangeListener listener) {
            // Each wrapper clears the flag after its own check, so a mute holds for only one
            // wrapped listener; the constructor registers just one.
            super.addChangeListener(e -> {
                if (!isChangeEventMuted) {
                    listener.stateChanged(e);
                }
                isChangeEventMuted = false;
            });
        }

        /**
         * Only text made of digits is checked. With bounds 0..20 and a current value of 10, typing
         * 35 puts the text back to 10. Text such as "-3" or "" is left to the formatted field.
         */
        private void validateSpeakerVolumeValue() {
            String textValue = speakerLevelTextField.getText();
            if (textValue.matches("\\d+")) {
                int intVal = Integer.parseInt(textValue);
                SpinnerNumberModel model = ((SpinnerNumberModel) this.getModel());
                if (model.getMinimum().compareTo(intVal) > 0 || model.getMaximum().compareTo(intVal) < 0) {
                    speakerLevelTextField.setText(String.valueOf(model.getValue()));
                }
            }
        }

        public void muteChangeListener() {
            isChangeEventMuted = true;
        }

        public void setValueSilently(Object value) {
            // Mutes only when the value differs, because setting an equal value fires no change
            // event, and a mute with no event to absorb would swallow the user's next change.
            if (value == null) {
                throw new IllegalArgumentException("Value is not allowed");
            }
            if (!value.equals(getValue())) {
                muteChangeListener();
            }
            setValue(value);
        }
    }
}
