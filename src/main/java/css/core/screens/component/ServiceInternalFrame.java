package css.core.screens.component;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.session.Session;
import css.core.util.CssLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameListener;

import pnm.ui.UIInternalFrame;
import pnm.ui.UIWindow;
import pnm.util.EngineUtilities;

/**
 * Internal frame of the main window that shows a {@link ServicePanel} and serves every
 * ServicePanel of its component tree:
 * <ul>
 * <li>each panel gets the frame's {@link Session};</li>
 * <li>each time the frame is shown, {@link ServicePanel#init()} runs on every panel, parents
 * first;</li>
 * <li>every real-time frame of the session reaches {@link ServicePanel#decode(FspRealTimeDataObject)}
 * of every panel, on the event thread;</li>
 * <li>the messages of {@link ServicePanel#getStatusBarComponents()} show in the main window's status
 * bar while the mouse is over the component or it has the focus;</li>
 * <li>a click on the close box only runs the listener given to the constructor, which hides or
 * disposes the frame (or keeps it open); when the frame is really hidden or disposed,
 * {@link ServicePanel#getFrameClosingListener()} of every panel runs, children first.</li>
 * </ul>
 *
 * @param <T> type of the shown panel
 */
public class ServiceInternalFrame<T extends ServicePanel> extends UIInternalFrame {

	private static final long serialVersionUID = -6440112458275611318L;
	private static final CssLogger LOG = CssLogger.getCssLogger(ServiceInternalFrame.class);

	private final T m_panel;
	private final transient Session m_session;
	/**
	 * One method reference is kept so removeRealTimeListener gets the same object that was added;
	 * a new this::realTimeDataReceived would be a different instance.
	 */
	private final transient Consumer<FspRealTimeDataObject> m_realTimeListener = this::realTimeDataReceived;

	/** Status-bar message of each hooked component; the hook reads the latest message. */
	private final transient Map<JComponent, String> m_statusMessages = new WeakHashMap<>();

	/** True once the constructor has finished; visibility changes before that are not served. */
	private boolean m_ready;
	/** True between a showing and the run of the closing listeners. */
	private boolean m_closingPending;
	private boolean m_disposed;

	/**
	 * Builds the frame, which stays hidden until setVisible(true).
	 *
	 * @param panel the shown panel
	 * @param title the frame title
	 * @param listener listener of the frame's events; its internalFrameClosing decides what a close
	 *            does
	 */
	public ServiceInternalFrame(T panel, String title, InternalFrameListener listener) {
		super(title);
		LOG.enter("ServiceInternalFrame", new Object[] { panel, title });
		m_panel = panel;
		m_session = new Session();
		// the listener decides what a click on the close box does
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		if (panel != null) {
			getContentPane().add(panel, BorderLayout.CENTER);
		}
		if (listener != null) {
			addInternalFrameListener(listener);
		}
		m_session.addRealTimeListener(m_realTimeListener);
		// Set last, so setVisible or dispose calls made while the constructor runs do not serve
		// the panels.
		m_ready = true;
		LOG.exit("ServiceInternalFrame");
	}

	/**
	 * @return the shown panel
	 */
	public T getServicePanel() {
		return m_panel;
	}

	/**
	 * @return the session given to the panels
	 */
	public Session getSession() {
		return m_session;
	}

	@Override
	public void setVisible(boolean visible) {
		// Read before super.setVisible, so a real change between shown and hidden can be detected.
		boolean wasVisible = isVisible();
		// This restores the listener that dispose removed.
		if (visible && m_ready && m_disposed) {
			// a disposed frame shown again serves its panels again
			m_disposed = false;
			m_session.addRealTimeListener(m_realTimeListener);
		}
		super.setVisible(visible);
		// The visibility itself still changes for a disposed frame; only the panel calls are
		// skipped.
		if (!m_ready || m_disposed) {
			return;
		}
		// setVisible(true) on a frame that is already visible does not run init again.
		if (visible && !wasVisible) {
			shown();
		} else if (!visible && wasVisible) {
			hidden();
		}
	}

	@Override
	public void dispose() {
		LOG.enter("dispose");
		// If super.dispose hides the frame, hidden() has already run the closing listeners, and
		// m_closingPending keeps them from running twice.
		super.dispose();
		if (m_ready && !m_disposed) {
			m_disposed = true;
			// The closing listeners run while the session is still open, so they can send their
			// last requests before it is closed.
			runClosingListeners();
			m_session.removeRealTimeListener(m_realTimeListener);
			try {
				m_session.close();
			} catch (RuntimeException e) {
				// A failing close is only logged, so dispose still completes.
				LOG.warn("Cannot close the session of " + getTitle(), e);
			}
		}
		LOG.exit("dispose");
	}

	/**
	 * Gives the session to the panels, hooks their status-bar components and calls init on them.
	 */
	private void shown() {
		LOG.enter("shown");
		// Set before init, so a close that happens during init still runs the closing listeners.
		m_closingPending = true;
		List<ServicePanel> panels = getServicePanels();
		// Every panel gets the session before any init runs, so a parent's init can reach children
		// that already hold it.
		for (ServicePanel panel : panels) {
			panel.setSession(m_session);
		}
		for (ServicePanel panel : panels) {
			hookStatusBarComponents(panel);
		}
		for (ServicePanel panel : panels) {
			if (!isVisible()) {
				// a close during init hid the frame again
				break;
			}
			try {
				panel.init();
			} catch (RuntimeException e) {
				// A failing init does not keep the other panels from their init.
				LOG.error("init of " + panel.getClass().getName() + " failed", e);
			}
		}
		LOG.exit("shown");
	}

	private void hidden() {
		LOG.enter("hidden");
		runClosingListeners();
		// This clears a message left by a component that was under the mouse when the frame was
		// hidden.
		setStatusText("");
		LOG.exit("hidden");
	}

	/**
	 * Runs the closing listener of every panel once per showing, children before their parents, so
	 * a parent that stops the session does so after its children sent their last requests.
	 */
	private void runClosingListeners() {
		// This guard keeps a hide followed by a dispose from running the listeners twice in one
		// showing.
		if (!m_closingPending) {
			return;
		}
		m_closingPending = false;
		List<ServicePanel> panels = getServicePanels();
		// Reversing a pre-order list puts every child before its parent.
		Collections.reverse(panels);
		for (ServicePanel panel : panels) {
			try {
				FrameClosingListener listener = panel.getFrameClosingListener();
				if (listener != null) {
					listener.actionPerformed();
				}
			} catch (RuntimeException e) {
				LOG.error("closing listener of " + panel.getClass().getName() + " failed", e);
			}
		}
	}

	/**
	 * Session callback for real-time data; the data is decoded on the event thread.
	 */
	private void realTimeDataReceived(FspRealTimeDataObject data) {
		if (SwingUtilities.isEventDispatchThread()) {
			dispatchRealTimeData(data);
		} else {
			SwingUtilities.invokeLater(() -> dispatchRealTimeData(data));
		}
	}

	/**
	 * Hands the data to decode of every panel of the tree, parents first. A failing panel does not
	 * keep the data from the others.
	 *
	 * @param data the real-time data
	 */
	void dispatchRealTimeData(FspRealTimeDataObject data) {
		// Data posted with invokeLater can arrive after dispose, so it is dropped here.
		if (m_disposed || data == null) {
			return;
		}
		// The tree is walked again for each data object, so panels added after showing also
		// receive data.
		for (ServicePanel panel : getServicePanels()) {
			try {
				panel.decode(data);
			} catch (RuntimeException e) {
				LOG.error("decode of " + panel.getClass().getName() + " failed for " + data, e);
			}
		}
	}

	/**
	 * @return the ServicePanels of the frame's tree in pre-order (parents first)
	 */
	List<ServicePanel> getServicePanels() {
		List<ServicePanel> panels = new ArrayList<>();
		if (m_panel != null) {
			collect(m_panel, panels);
		}
		return panels;
	}

	private static void collect(Component component, List<ServicePanel> panels) {
		if (component instanceof ServicePanel) {
			panels.add((ServicePanel) component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child, panels);
			}
		}
	}

	private void hookStatusBarComponents(ServicePanel panel) {
		Set<ServicePanel.StatusBarComponent> components;
		try {
			components = panel.getStatusBarComponents();
		} catch (RuntimeException e) {
			LOG.error("getStatusBarComponents of " + panel.getClass().getName() + " failed", e);
			return;
		}
		if (components == null) {
			return;
		}
		for (ServicePanel.StatusBarComponent statusBarComponent : components) {
			final JComponent component = statusBarComponent.getComponent();
			if (component == null) {
				continue;
			}
			// Listeners are added once per component, while the message is replaced on every
			// showing; the hooks read the map when the event comes, so they show the latest
			// message.
			boolean hooked = m_statusMessages.containsKey(component);
			m_statusMessages.put(component, statusBarComponent.getMessage());
			if (!hooked) {
				component.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent e) {
						setStatusText(m_statusMessages.get(component));
					}

					@Override
					public void mouseExited(MouseEvent e) {
						// Only leaving with the mouse clears the text; losing the focus leaves it.
						setStatusText("");
					}
				});
				component.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						setStatusText(m_statusMessages.get(component));
					}
				});
			}
		}
	}

	/**
	 * Shows a text in the main window's status bar; nothing happens without a main window.
	 */
	private static void setStatusText(String message) {
		UIWindow window = EngineUtilities.getMainApplicationWindow();
		if (window != null) {
			// A null message shows as empty text; every other message goes through translate.
			window.setStatusText(message == null ? "" : ServicePanel.translate(message));
		}
	}
}
