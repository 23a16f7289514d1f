/*
 * Shows the battery type and equalization state the device reports, and switches equalization with
 * the On and Off buttons. init resets both labels and sends BATTERY_EQUALIZATION_GET;
 * stateReceived turns the reply into the type text and the state. Each button calls sendState,
 * which disables both buttons and sends BATTERY_EQUALIZATION_SET with 1 or 0. In the reply it
 * shows the requested state on success and the opposite on failure. showState sets the state label
 * and both buttons' enabled flags together.
 */
package css.device.common.crossplatform.component.alignment;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.core.service.session.Command;
import css.core.service.session.Session;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentCommandConfiguration;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentOperation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Battery Equalization tab: shows the battery type and the equalization state read from the device
 * and switches equalization on and off.
 */
public class BatteryEqualizationInternalPanel extends ServicePanel {

    private static final long serialVersionUID = 2981447001565218735L;
    private static final CssLogger LOG = CssLogger.getCssLogger(BatteryEqualizationInternalPanel.class);

    private static final String BORDER_TITLE = "Battery Equalization";
    private static final String TYPE_LABEL = "Battery Type:";
    private static final String STATE_LABEL = "Equalization:";
    private static final String UNKNOWN = "Unknown";
    private static final String ON = "On";
    private static final String OFF = "Off";
    /**
     * Indexed by the unsigned type code from the device: 0 shows None, 1 Lead-Acid, 2 Gel Cell;
     * typeText shows any higher code as, for example, Unknown (5).
     */
    private static final String[] TYPES = {"None", "Lead-Acid", "Gel Cell"};
    private static final String ON_MESSAGE = "Turn the battery equalization on.";
    private static final String OFF_MESSAGE = "Turn the battery equalization off.";
    private static final String UNABLE_TO_GET_ERROR = "Unable to get the Battery Equalization state.";
    private static final String UNABLE_TO_SET_ERROR = "Unable to set the Battery Equalization state.";

    private final JLabel m_typeLabel = new JLabel(UNKNOWN);
    private final JLabel m_stateLabel = new JLabel(UNKNOWN);
    private final JButton m_onButton = new JButton(ON);
    private final JButton m_offButton = new JButton(OFF);

    public BatteryEqualizationInternalPanel() {
        super();
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(BORDER_TITLE));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(6, 10, 6, 10);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(new JLabel(TYPE_LABEL), constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        add(m_typeLabel, constraints);
        // The constraints object is reused, so gridwidth must go back to 1 before the next label,
        // or that label would also span two columns.
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        add(new JLabel(STATE_LABEL), constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        add(m_stateLabel, constraints);
        constraints.gridwidth = 1;
        constraints.gridy = 2;
        constraints.gridx = 1;
        add(m_onButton, constraints);
        constraints.gridx = 2;
        add(m_offButton, constraints);
        m_onButton.addActionListener(event -> sendState(true));
        m_offButton.addActionListener(event -> sendState(false));
    }

    @Override
    public void init() {
        // Both labels are reset and both buttons disabled before the request, so values from an
        // earlier visit are not shown while the reply is pending.
        m_typeLabel.setText(UNKNOWN);
        showState(null);
        Session session = getSession();
        // Without a session no request is made, and the panel stays at Unknown with both buttons
        // disabled.
        if (session != null) {
            session.send(Task.of(this::stateReceived, AlignmentOperation.BATTERY_EQUALIZATION_GET.getKey()));
        }
    }

    private void stateReceived(int status, List<Command<?>> commands) {
        // On failure the labels keep the Unknown state set by init.
        if (status != 0) {
            LOG.warn("Cannot get the battery equalization state, status " + status);
            new ErrorPopup().display(UNABLE_TO_GET_ERROR);
            return;
        }
        Byte type = AlignmentCommandConfiguration.BATTERY_TYPE.findValue(commands);
        Byte state = AlignmentCommandConfiguration.BATTERY_EQUALIZATION_STATE.findValue(commands);
        m_typeLabel.setText(typeText(type));
        // A missing value stays Unknown; any non-zero byte, such as 1 or 0xFF, shows as On.
        showState(state == null ? null : Boolean.valueOf(state.byteValue() != 0));
    }

    private void sendState(final boolean on) {
        // Both buttons stay disabled until the reply arrives, so a second request cannot be sent
        // in the meantime.
        m_onButton.setEnabled(false);
        m_offButton.setEnabled(false);
        getSession().send(Task.of((status, commands) -> {
            if (status != 0) {
                LOG.warn("Cannot set the battery equalization " + (on ? ON : OFF) + ", status " + status);
                new ErrorPopup().display(UNABLE_TO_SET_ERROR);
                // After a failure the opposite of the request is shown: a failed On shows Off,
                // with the On button enabled again.
                showState(!on);
            } else {
                showState(on);
            }
        }, AlignmentOperation.BATTERY_EQUALIZATION_SET.getKey(),
                AlignmentCommandConfiguration.BATTERY_EQUALIZATION_STATE.generate(Byte.valueOf((byte) (on ? 1 : 0)))));
    }

    /**
     * Shows the state; only the button that changes it is enabled, none while it is unknown.
     */
    private void showState(Boolean on) {
        m_stateLabel.setText(on == null ? UNKNOWN : (on.booleanValue() ? ON : OFF));
        m_onButton.setEnabled(on != null && !on.booleanValue());
        m_offButton.setEnabled(on != null && on.booleanValue());
    }

    private static String typeText(Byte type) {
        if (type == null) {
            return UNKNOWN;
        }
        // Masking reads the byte as 0 to 255, so a byte of -1 becomes 255 and shows Unknown (255)
        // instead of giving a negative index.
        int code = type.byteValue() & 0xFF;
        return code < TYPES.length ? TYPES[code] : UNKNOWN + " (" + code + ")";
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        // The battery state is not sent as real-time data.
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        // Each button carries its own status-bar message.
        Set<StatusBarComponent> components = new HashSet<StatusBarComponent>();
        components.add(new StatusBarComponent(this, m_onButton, ON_MESSAGE));
        components.add(new StatusBarComponent(this, m_offButton, OFF_MESSAGE));
        return components;
    }
}
