package css.device.common.crossplatform.component.mode;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ChangeObservable;
import css.core.screens.component.ChangeObserver;
import css.core.screens.component.FrameClosingListener;
import css.core.screens.component.ServiceInternalMutableTabbedPanel;
import css.core.screens.component.ServicePanel;
import css.core.service.Convert;
import css.core.service.NotFoundException;
import css.core.service.session.Command;
import css.core.service.session.Operation;
import css.core.service.session.Session;
import css.core.service.session.SessionException;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.device.common.crossplatform.component.mode.fsp.DeviceMode;
import css.device.common.crossplatform.component.mode.fsp.ModeCommandConfiguration;
import css.device.common.crossplatform.component.mode.fsp.ModeOperation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Service panel of a screen that works in a device mode: it shows the station mode with a note on
 * top and the panels given to {@link #add(String, Component)} as tabs below. Each showing starts
 * the two-way session with {@link #getOperations()} and {@link #getStartTask()}, sends
 * {@link #getAdditionalTask()} when there is one, reads the device mode, enables the tabs as
 * {@link #isModeOperable(DeviceMode)} says and tells the observers the mode; the mode is followed
 * while the frame is open. Closing the frame stops the session with {@link #getStopSessionKey()}.
 */
public abstract class ModePanel extends ServicePanel implements ChangeObservable<DeviceMode> {

    /**
     * Starts as the unknown mode's label; showMode sets it on every mode change.
     */
    private static final long serialVersionUID = 5170542611848201953L;
    private static final CssLogger LOG = CssLogger.getCssLogger(ModePanel.class);

    private static final String MODE_LABEL = "Station Mode:";

    private final ServiceInternalMutableTabbedPanel m_tabs = new ServiceInternalMutableTabbedPanel();
    private final JLabel m_modeLabel = new JLabel(DeviceMode.NA.getLabel());
    private final JLabel m_noteLabel = new JLabel();

    /** Observers are told in registration order. */
    private final Set<ChangeObserver<DeviceMode>> m_observers = new LinkedHashSet<ChangeObserver<DeviceMode>>();

    /**
     * NA until a mode is read. It is set back to NA when the frame closes.
     */
    private DeviceMode m_mode = DeviceMode.NA;

    public ModePanel() {
        super();
        setLayout(new BorderLayout());
        JPanel modeRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        modeRow.add(new JLabel(MODE_LABEL));
        modeRow.add(m_modeLabel);
        JPanel header = new JPanel(new GridLayout(2, 1));
        header.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        header.add(modeRow);
        m_noteLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        header.add(m_noteLabel);
        // super.addImpl places the header and the tab pane straight into the BorderLayout,
        // bypassing the overridden add(String, Component), which would put them into the tabs.
        super.addImpl(header, BorderLayout.NORTH, -1);
        super.addImpl(m_tabs, BorderLayout.CENTER, -1);
    }

    /**
     * Adds a panel as a titled tab.
     *
     * @param title the tab title
     * @param panel the tab content
     * @return the panel
     */
    @Override
    public Component add(String title, Component panel) {
        // Returns the given panel, not the tab pane, as Container.add returns the added component.
        m_tabs.add(title, panel);
        return panel;
    }

    @Override
    public <E extends ChangeObserver<DeviceMode>> void registerObserver(E observer) {
        // Null observers are ignored. Registering the same observer twice has no effect because
        // the set holds it once.
        if (observer != null) {
            m_observers.add(observer);
        }
    }

    /**
     * @return the note shown while the mode is not known
     */
    public abstract String getDefaultModeNote();

    /**
     * @param mode the device mode
     * @return the note shown in that mode
     */
    public abstract String getModeNote(DeviceMode mode);

    /**
     * @return every operation this panel and its tabs send or receive
     */
    public abstract Set<Operation> getOperations();

    /**
     * @return key of the task that stops the session
     */
    public abstract Integer getStopSessionKey();

    /**
     * @param mode the device mode
     * @return true when the tabs may be used in that mode
     */
    public abstract boolean isModeOperable(DeviceMode mode);

    /**
     * @return the task that starts the session
     */
    public abstract Task getStartTask();

    /**
     * @return a task sent after the start, or null for none
     */
    public abstract Task getAdditionalTask();

    /**
     * @return the device mode last read, NA while unknown
     */
    public DeviceMode getDeviceMode() {
        return m_mode;
    }

    @Override
    public void init() {
        LOG.enter("init");
        // Resets the label, note and tabs to the unknown mode first, so a reopened frame never
        // shows the previous mode. Without a session the panel stays in this state.
        showMode(DeviceMode.NA);
        Session session = getSession();
        if (session == null) {
            LOG.warn("No session for " + getClass().getName());
            return;
        }
        // The mode operations are added to a copy, so the subclass's set is left unchanged. An
        // operation listed by both collapses into one entry.
        Set<Operation> operations = new HashSet<Operation>(getOperations());
        operations.addAll(EnumSet.allOf(ModeOperation.class));
        try {
            // This listener only logs frames that carry a nonzero error.
            session.startTwoWayCommunication(data -> {
                if (data != null && data.getError() != 0) {
                    LOG.warn("Real-time error " + data.getError() + " in " + data);
                }
            }, operations, getStartTask());
        } catch (SessionException e) {
            // The panel stays open without the device; its tabs stay disabled.
            LOG.warn("Cannot establish two way communication.", e);
            return;
        }
        // Sent after the session has started and before the mode is read.
        Task additionalTask = getAdditionalTask();
        if (additionalTask != null) {
            session.send(additionalTask);
        }
        // The mode is read last. Its reply goes to deviceModeReceived.
        session.send(Task.of(this::deviceModeReceived, ModeOperation.DEVICE_MODE_GET.getKey(),
                ModeCommandConfiguration.DEVICE_MODE.generate(null)));
        LOG.exit("init");
    }

    private void deviceModeReceived(int status, List<Command<?>> commands) {
        // On a failed read the shown mode stays as it was, which is NA right after init.
        if (status != 0) {
            LOG.warn("Cannot get the device mode, status " + status);
            return;
        }
        // A null or unlisted number shows as NA.
        Integer code = ModeCommandConfiguration.DEVICE_MODE.findValue(commands);
        showMode(DeviceMode.findByCode(code));
    }

    /**
     * Follows the mode changes the device reports.
     */
    @Override
    public void decode(FspRealTimeDataObject data) {
        // Only frames whose key and op code both match DEVICE_MODE_REAL_TIME are read. The sub op
        // code is not compared.
        if (data.getKey() != ModeOperation.DEVICE_MODE_REAL_TIME.getKey().intValue()
                || data.getOpCode() != ModeOperation.DEVICE_MODE_REAL_TIME.getCode().byteValue()) {
            return;
        }
        try {
            // A frame without the deviceMode field leaves the shown mode unchanged.
            byte[] value = data.getValue(ModeCommandConfiguration.DEVICE_MODE.getName());
            showMode(DeviceMode.findByCode(Convert.toInteger(value)));
        } catch (NotFoundException e) {
            LOG.debug("Mode frame without a mode: " + data);
        }
    }

    /**
     * Shows the mode and its note, enables the tabs and tells the observers.
     */
    private void showMode(DeviceMode mode) {
        // Runs in full on every call, even when the mode is unchanged, so observers can hear the
        // same mode twice.
        m_mode = mode;
        m_modeLabel.setText(mode.getLabel());
        m_noteLabel.setText(mode == DeviceMode.NA ? getDefaultModeNote() : getModeNote(mode));
        boolean operable = isModeOperable(mode);
        // Only tabs present now are set. A tab added later keeps its own state until the next mode
        // arrives.
        for (int i = 0; i < m_tabs.getTabCount(); i++) {
            m_tabs.setEnabledAt(i, operable);
        }
        notifyObservers(m_observers, mode);
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        return Collections.emptySet();
    }

    @Override
    public FrameClosingListener getFrameClosingListener() {
        return () -> {
            // Only the field is reset here. The labels, tabs and observers change on the next
            // init.
            m_mode = DeviceMode.NA;
            Session session = getSession();
            Integer stopKey = getStopSessionKey();
            if (session == null) {
                return;
            }
            // Stopping is asynchronous, and a failure to stop is only logged.
            session.terminateTwoWayCommunication(stopKey == null ? null : Task.of((status, data) -> {
                if (status != 0) {
                    LOG.warn("Error " + status + " occurred while trying to close session");
                }
            }, stopKey.intValue()));
        };
    }
}
