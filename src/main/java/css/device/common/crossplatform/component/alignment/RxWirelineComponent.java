/*
 * Decodes the Rx level from the wireline level bytes into both fields and sends edits of the
 * current field back to the device. convertWirelineLevels fills the current and stored fields and
 * m_deviceLevel from the two level bytes. Typing is limited by the two regexes and normalised by
 * checkValueConsistency. Enter, or leaving the field, calls sendLevel, which skips unchanged text
 * and sends WIRELINE_ALIGNMENT_LINE_2_SET with the value from toWireLevel. It records the text on
 * success and reverts the field on failure. init disables the field, updateValue enables it in
 * serviceable modes, and persistCurrentValues copies the current text into the stored field.
 */
package css.device.common.crossplatform.component.alignment;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ChangeObserver;
import css.core.screens.component.StateChangeListener;
import css.core.screens.component.control.RegexFormattedTextField;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Rx wireline level section of the wireline alignment, the counterpart of the Tx section: the
 * current level, sent to the device on Enter or when the field is left, and the stored level,
 * taken over after a save. The level is in dBm from -35.0 to 0.0 and travels in tenths of a dB with
 * the sign dropped; it is bytes 2-3 of the level array. It can be changed in service mode only.
 *
 * @param <T> type of the data passed from the outer panel
 */
public class RxWirelineComponent<T> extends WirelineServiceInternalPanel<T> implements ChangeObserver<DeviceMode> {

    private static final long serialVersionUID = -4711190383546360513L;
    private static final CssLogger LOG = CssLogger.getCssLogger(RxWirelineComponent.class);

    private static final String DEFAULT_BORDER_TITLE = "Rx Wireline Level Line 2 (1 kHz)";
    private static final String DEFAULT_VALUE_LABEL = "Audio Out Level";
    private static final String CURRENT_LABEL = "Current";
    private static final String STORED_LABEL = "Stored";
    private static final String DBM_LABEL = "dBm";
    private static final String DEFAULT_LEVEL = "-10.0";
    private static final String CURRENT_TOOLTIP = "Current Rx Wireline Line 2 Level.";
    private static final String CURRENT_MESSAGE = "Set current Rx Wireline Line 2 Level. Range: -35 to 0 dBm.";
    private static final String UNABLE_TO_SET_ERROR = "Unable to set wireline RX level";

    /** What may be typed. */
    private static final String PERMITTED_INPUT_VALUES = "-?\\d{0,2}([\\.,]\\d?)?";
    /** What may be taken over: 0.0, or -0.1 down to -35.0 with one decimal. */
    private static final String PERMITTED_VALUES = "0\\.0|-((\\d|[12]\\d|3[0-4])\\.\\d|35\\.0)";

    private static final int LEVEL_FIRST_INDEX = 2;
    private static final int LEVEL_SECOND_INDEX = 3;
    private static final int BYTE_MASK = 0xFF;
    private static final int BITS_PER_BYTE = 8;

    private final RegexFormattedTextField m_currentField;
    private final JTextField m_storedField = new JTextField(DEFAULT_LEVEL);

    /** Level last confirmed by the device; the field is sent only when it differs. */
    private String m_deviceLevel;

    public RxWirelineComponent() {
        super();
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(getBorderTitle()));
        m_currentField = new RegexFormattedTextField(PERMITTED_INPUT_VALUES, PERMITTED_VALUES) {
            private static final long serialVersionUID = 5093317626453372810L;

            @Override
            public String checkValueConsistency(String value, String defaultValue) {
                // Text with no digit, such as - or a lone comma, falls back to the default.
                if (value == null || !value.matches(".*\\d.*")) {
                    return defaultValue;
                }
                // A comma becomes a point and a missing decimal is added: -7, becomes -7.0, and -7
                // becomes -7.0.
                String consistent = value.replace(',', '.');
                if (consistent.endsWith(".")) {
                    consistent += "0";
                } else if (consistent.indexOf('.') < 0) {
                    consistent += ".0";
                }
                // -0.0 and padded zeros become 0.0; other leading zeros are dropped.
                consistent = new BigDecimal(consistent).setScale(1, BigDecimal.ROUND_DOWN).toPlainString();
                return "-0.0".equals(consistent) ? "0.0" : consistent;
            }
        };
        // The field shows -10.0 until levels arrive from the device.
        m_currentField.setText(DEFAULT_LEVEL);
        m_currentField.setColumns(5);
        m_currentField.setToolTipText(CURRENT_TOOLTIP);
        m_storedField.setColumns(5);
        m_storedField.setEditable(false);
        m_storedField.setEnabled(false);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(6, 5, 2, 5);
        constraints.gridy = 0;
        constraints.gridx = 1;
        add(new JLabel(CURRENT_LABEL), constraints);
        constraints.gridx = 3;
        add(new JLabel(STORED_LABEL), constraints);
        constraints.gridy = 1;
        constraints.gridx = 0;
        add(new JLabel(getRxValueLabel()), constraints);
        constraints.gridx = 1;
        add(m_currentField, constraints);
        constraints.gridx = 2;
        add(new JLabel(DBM_LABEL), constraints);
        constraints.gridx = 3;
        add(m_storedField, constraints);
        constraints.gridx = 4;
        add(new JLabel(DBM_LABEL), constraints);

        m_currentField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // Enter and focus loss both send; once a reply has recorded the level, the
                // equality check in sendLevel keeps a later call from sending the same text again.
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    sendLevel();
                }
            }
        });
        m_currentField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                sendLevel();
            }
        });
    }

    /**
     * @return the title of the section's border
     */
    protected String getBorderTitle() {
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set and must not rely on them.
        return DEFAULT_BORDER_TITLE;
    }

    /**
     * @return the text of the level's row label
     */
    protected String getRxValueLabel() {
        // Also called from the constructor, with the same limit on overrides.
        return DEFAULT_VALUE_LABEL;
    }

    private void sendLevel() {
        final String text = m_currentField.getText();
        Session session = getSession();
        // Nothing is sent without a session, for empty text, or when the text equals the level the
        // device last confirmed.
        if (session == null || text == null || text.isEmpty() || text.equals(m_deviceLevel)) {
            return;
        }
        session.send(Task.of((status, results) -> {
            if (status != 0) {
                // On failure the field is reverted and m_deviceLevel is kept, so the same text can
                // be sent again later.
                m_currentField.revertText();
                LOG.warn("Cannot set RX Wireline level, status " + status);
                new ErrorPopup().display(UNABLE_TO_SET_ERROR);
            } else {
                m_deviceLevel = text;
                m_currentField.setText(text);
            }
        }, AlignmentOperation.WIRELINE_ALIGNMENT_LINE_2_SET.getKey(),
                AlignmentCommandConfiguration.WIRELINE_ALIGNMENT_LINE_2_LEVEL.generate(toWireLevel(text))));
    }

    /** "-12.3" becomes 123. */
    private static Short toWireLevel(String text) {
        // For example, -35.0 becomes 350 and 0.0 becomes 0.
        return Short.valueOf(new BigDecimal(text).movePointRight(1).negate().shortValue());
    }

    @Override
    public void init() {
        // The field stays disabled until updateValue reports a serviceable mode.
        m_currentField.setEnabled(false);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void convertWirelineLevels(Byte[] data) {
        // Needs at least four elements with both level bytes present; otherwise the fields keep
        // their text.
        if (data == null || data.length <= LEVEL_SECOND_INDEX || data[LEVEL_FIRST_INDEX] == null
                || data[LEVEL_SECOND_INDEX] == null) {
            LOG.warn("No Rx level in the wireline levels");
            return;
        }
        // Builds a big-endian 16-bit value. Masking stops a byte such as 0x9C from counting as
        // negative, so bytes 0x01 and 0x5E give 256 + 94 = 350.
        int value = ((BYTE_MASK & data[LEVEL_FIRST_INDEX]) << BITS_PER_BYTE) + (BYTE_MASK & data[LEVEL_SECOND_INDEX]);
        // For example, 350 becomes -35.0 and 125 becomes -12.5.
        String level = value == 0 ? "0.0" : new BigDecimal(value).movePointLeft(1).negate().toPlainString();
        // Setting m_deviceLevel along with the fields means sendLevel skips the decoded level
        // until it is edited.
        m_deviceLevel = level;
        m_currentField.setText(level);
        m_storedField.setText(level);
    }

    @Override
    public void setValuePassedFromExternalPanel(T object) {
        // Nothing is passed to this section.
    }

    @Override
    public void persistCurrentValues() {
        // Copies the current text only; no request is sent to the device.
        m_storedField.setText(m_currentField.getText());
    }

    @Override
    public void updateValue(DeviceMode mode) {
        Objects.requireNonNull(mode);
        // Only serviceable modes enable the field, and a null mode throws first.
        m_currentField.setEnabled(mode.isServiceable());
    }

    @Override
    public StateChangeListener getStateChangeListener() {
        return state -> {
            // The Rx level needs nothing on tab changes.
        };
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        // The Rx level is not sent as real-time data.
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        Set<StatusBarComponent> components = new HashSet<StatusBarComponent>();
        // Only the current field has a status-bar message, since the stored field is read-only.
        components.add(new StatusBarComponent(this, m_currentField, CURRENT_MESSAGE));
        return components;
    }
}
