package css.core.screens.component;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.session.Session;
import css.core.util.CssLogger;

import java.awt.Component;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import pnm.util.Translator;

/**
 * Base of every panel shown in a {@link ServiceInternalFrame}. The frame gives each ServicePanel of
 * its tree the frame's {@link Session}, calls {@link #init()} each time it is shown (parents before
 * children), hands every real-time frame to {@link #decode(FspRealTimeDataObject)} on the event
 * thread, shows the messages of {@link #getStatusBarComponents()} in the status bar and runs
 * {@link #getFrameClosingListener()} when the frame goes away.
 * <p>
 * The constructor adds no child and sets no layout, so subclasses may override addImpl and
 * setLayout freely.
 */
public abstract class ServicePanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 3207355307418462870L;
	private static final CssLogger LOG = CssLogger.getCssLogger(ServicePanel.class);

	/** Translator category of the screen texts. */
	static final int SCREEN_TRANSLATOR = 2;

	/** Session given by the frame; null until the panel is shown in a ServiceInternalFrame. */
	private transient Session m_session;

	public ServicePanel() {
		super();
	}

	/**
	 * Brings the panel to its start state. Called each time the frame is shown.
	 */
	public abstract void init();

	/**
	 * Takes one real-time frame of the frame's session. Called on the event thread.
	 *
	 * @param data the real-time data
	 */
	public abstract void decode(FspRealTimeDataObject data);

	/**
	 * @return the components of this panel whose messages show in the status bar
	 */
	public abstract Set<StatusBarComponent> getStatusBarComponents();

	/**
	 * @return the action run when the frame is hidden or disposed; by default nothing
	 */
	public FrameClosingListener getFrameClosingListener() {
		// A new no-op each call, so the frame never receives null.
		return () -> {
			// nothing to release by default
		};
	}

	/**
	 * Returns a listener that closes the enclosing frame the way a click on its close box does, so
	 * the frame's closing adapter decides whether it is hidden or disposed. The close runs later on
	 * the event thread, after the current work.
	 *
	 * @return the close request
	 */
	public FrameClosingListener getFrameRequestClosingListener() {
		// The frame is looked up when the close runs, not when the listener is made. Outside any
		// internal frame the request is only logged.
		return () -> SwingUtilities.invokeLater(() -> {
			JInternalFrame frame = findFrame();
			if (frame == null) {
				LOG.warn("Frame close requested by " + getClass().getName() + " outside of an internal frame");
				return;
			}
			frame.doDefaultCloseAction();
		});
	}

	/**
	 * Returns the session of the enclosing frame. It is read at each call, because the frame sets
	 * it only when it is shown.
	 *
	 * @return the session, or null when the panel is not in a ServiceInternalFrame
	 */
	public Session getSession() {
		// Once found, the session is kept; afterwards only setSession changes it. While it is
		// null, each call searches the parents again.
		if (m_session == null) {
			ServiceInternalFrame<?> frame = findServiceFrame();
			if (frame != null) {
				m_session = frame.getSession();
			}
		}
		return m_session;
	}

	/**
	 * Sets the session of the enclosing frame.
	 *
	 * @param session the session
	 */
	void setSession(Session session) {
		m_session = session;
	}

	private ServiceInternalFrame<?> findServiceFrame() {
		// Starts at the parent and takes the nearest ServiceInternalFrame above this panel.
		for (Component c = getParent(); c != null; c = c.getParent()) {
			if (c instanceof ServiceInternalFrame) {
				return (ServiceInternalFrame<?>) c;
			}
		}
		return null;
	}

	private JInternalFrame findFrame() {
		ServiceInternalFrame<?> frame = findServiceFrame();
		if (frame != null) {
			return frame;
		}
		// Falls back to any JInternalFrame, so a panel in a plain internal frame can still close
		// it; null outside any.
		return (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
	}

	/**
	 * Translates a text code of the screens; codes without a translation stay as they are.
	 */
	static String translate(String code) {
		// Null and empty codes are returned as they are, without calling the Translator.
		if (code == null || code.isEmpty()) {
			return code;
		}
		return Translator.defaultTranslate(SCREEN_TRANSLATOR, code);
	}

	/**
	 * A component of a panel together with the status-bar message shown while the mouse is over
	 * it or it has the focus.
	 */
	public static class StatusBarComponent {

		private final ServicePanel m_owner;
		private final JComponent m_component;
		private final String m_message;

		/**
		 * @param owner panel that holds the component
		 * @param component the component
		 * @param message the status-bar text; null or empty shows nothing
		 */
		public StatusBarComponent(ServicePanel owner, JComponent component, String message) {
			m_owner = owner;
			m_component = component;
			m_message = message;
		}

		public ServicePanel getOwner() {
			return m_owner;
		}

		public JComponent getComponent() {
			return m_component;
		}

		public String getMessage() {
			return m_message;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof StatusBarComponent)) {
				return false;
			}
			StatusBarComponent other = (StatusBarComponent) obj;
			// Equal on the identity of the component and on the message; the owner is ignored. Two
			// owners listing the same component with the same text therefore give one entry in a
			// set.
			return m_component == other.m_component
					&& (m_message == null ? other.m_message == null : m_message.equals(other.m_message));
		}

		@Override
		public int hashCode() {
			// Matches equals: the identity hash follows the == test on the component and is 0 for
			// a null component.
			return System.identityHashCode(m_component) * 31 + (m_message == null ? 0 : m_message.hashCode());
		}

		@Override
		public String toString() {
			return "StatusBarComponent[" + (m_component == null ? null : m_component.getClass().getName()) + ", "
					+ m_message + "]";
		}
	}

	/**
	 * Builder that dresses a component with a translated tooltip and a border and hands it back.
	 * It does not add the component anywhere.
	 *
	 * @param <T> type of the component
	 */
	public static class ComponentWrapper<T extends JComponent> {

		private final ServicePanel m_owner;
		private final T m_component;

		/**
		 * @param owner panel the component is built for
		 * @param component the component
		 */
		public ComponentWrapper(ServicePanel owner, T component) {
			m_owner = owner;
			m_component = component;
		}

		/**
		 * Sets the tooltip from a text code, translated with the screen texts.
		 *
		 * @param code the text code; null removes the tooltip
		 * @return this builder
		 */
		public ComponentWrapper<T> setToolTipCode(String code) {
			m_component.setToolTipText(translate(code));
			return this;
		}

		/**
		 * @param border border of the component
		 * @return this builder
		 */
		public ComponentWrapper<T> setBorder(Border border) {
			m_component.setBorder(border);
			return this;
		}

		/**
		 * @return the component
		 */
		public T build() {
			return m_component;
		}

		/**
		 * @return the panel the component is built for
		 */
		public ServicePanel getOwner() {
			return m_owner;
		}
	}
}
