package css.device.common.screens;

import css.core.service.CmdHandler;
import css.core.service.CmdHandlerRules;
import css.core.service.ProtocolMultiplexer;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.service.SessionManager;
import css.core.util.CssLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;

import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import pnm.ui.UIInternalFrame;

/**
 * Builds a screen from three rule tables set by a subclass: the command table
 * ({@link CmdHandlerRules}), the GUI listener table and the GUI updater table (see
 * {@link SessionManager}). {@link #buildService()} builds the screen once: a frame named
 * {@code m_screenName} of {@code m_screenSize_X} x {@code m_screenSize_Y} holding {@code m_gui}, a
 * {@link CmdHandler} over the service protocol multiplexer, a {@link SessionManager} with the
 * listener and updater rules and {@link #registerAllRules}; then the "INI" rows run.
 * {@link #initialize()} shows the frame again and reruns them; the "X" rows run when the frame is
 * closed.
 */
public class GenericScreenMaker
{
	private static final CssLogger LOG = CssLogger.getCssLogger(GenericScreenMaker.class);

	/** The frame title. */
	protected String m_screenName = "Screen";

	/** The name of the screen's command session (used in the logs). */
	protected String m_sessionType = "Generic Session";

	/** The screen whose methods and fields the rule tables name. */
	protected ScreenInterface m_gui = null;

	/** Frame width. */
	protected int m_screenSize_X = 400;

	/** Frame height. */
	protected int m_screenSize_Y = 300;

	/** Rows {Integer key, String[] names, String[] types, Integer request code}. */
	protected Object[][] m_cmdHandlerRulesTable = new Object[0][];

	/** Rows {String id, Integer key, Boolean dependency, String condition, String values method, Boolean stop}. */
	protected Object[][] m_guiListenerRulesTable = new Object[0][];

	/** Rows {Integer key, String method, String[] {"-1" | "-2"}}. */
	protected Object[][] m_guiUpdaterRulesTable = new Object[0][];

	/** The maker itself, for subclasses that hand it on. */
	protected GenericScreenMaker m_handle = null;

	/** The screen's frame, null before buildService. */
	protected UIInternalFrame m_frame = null;

	/** The screen's command handler, null before buildService. */
	protected CmdHandler m_cmdHandler = null;

	/** The screen's rule engine, null before buildService. */
	protected SessionManager m_sessionManager = null;

	/**
	 * Builds the screen the first time; later calls only show it again ({@link #initialize()}).
	 */
	public void buildService()
	{
		LOG.enter("buildService", m_screenName);
		// A second call must not build again, or there would be a second frame and command
		// handler, and listeners would be bound twice.
		if (m_frame != null)
		{
			initialize();
			LOG.exit("buildService");
			return;
		}
		m_frame = new UIInternalFrame(m_screenName);
		m_frame.setName(m_screenName);
		// The frame is hidden, not disposed, when closed, so m_frame stays set and the next show
		// only reinitializes the same frame and session.
		m_frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		m_frame.setSize(m_screenSize_X, m_screenSize_Y);
		// A screen that is not a Component is not put in the frame, but it still gets buildScreen.
		if (m_gui instanceof Component)
		{
			m_frame.getContentPane().add((Component) m_gui, BorderLayout.CENTER);
		}
		if (m_gui != null)
		{
			// This runs before the session manager is made and before the frame shows, as
			// ScreenInterface promises.
			m_gui.buildScreen(m_frame);
		}

		m_cmdHandler = new CmdHandler(new CmdHandlerRules(m_cmdHandlerRulesTable), m_sessionType,
				getProtocolMultiplexer());
		m_sessionManager = new SessionManager(m_cmdHandler, m_gui, m_guiListenerRulesTable, m_guiUpdaterRulesTable);
		m_sessionManager.bindListeners();
		// This comes after bindListeners, so a subclass's added rules join the rows already bound
		// from the tables.
		registerAllRules(m_sessionManager);

		m_frame.addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameClosing(InternalFrameEvent event)
			{
				// The "X" rows run on every close; the frame is only hidden, and the session is
				// kept.
				m_sessionManager.fireListener(SessionManager.CLOSE_LISTENER);
			}
		});
		showFrame();
		// The frame is shown first, then the "INI" rows run, in both this method and initialize.
		m_sessionManager.fireListener(SessionManager.INIT_LISTENER);
		LOG.exit("buildService");
	}

	/**
	 * Shows the built screen again and reruns its "INI" rows; builds it when it was not built.
	 */
	public void initialize()
	{
		LOG.enter("initialize", m_screenName);
		if (m_frame == null)
		{
			// The two methods do not loop: each one calls the other only on the branch where that
			// call can finish the work.
			buildService();
			LOG.exit("initialize");
			return;
		}
		showFrame();
		if (m_gui != null)
		{
			// The screen reads its data again before the "INI" rows run.
			m_gui.initialize();
		}
		m_sessionManager.fireListener(SessionManager.INIT_LISTENER);
		LOG.exit("initialize");
	}

	/**
	 * Subclasses add their own rules ({@link SessionManager#addRule}) here; called once by
	 * buildService after the table rows are bound.
	 */
	protected void registerAllRules(SessionManager sessionManager)
	{
	}

	/**
	 * @return the multiplexer the screen's commands run through
	 */
	protected ProtocolMultiplexer getProtocolMultiplexer()
	{
		return ServiceProtocolMultiplexer.getServiceProtocolMultiplexer();
	}

	/**
	 * @return the screen's frame, or null before buildService
	 */
	public UIInternalFrame getFrame()
	{
		return m_frame;
	}

	/**
	 * @return the screen's rule engine, or null before buildService
	 */
	public SessionManager getSessionManager()
	{
		return m_sessionManager;
	}

	private void showFrame()
	{
		try
		{
			// Restores a minimized screen before it is shown and selected.
			if (m_frame.isIcon())
			{
				m_frame.setIcon(false);
			}
			m_frame.setVisible(true);
			m_frame.setSelected(true);
		}
		catch (PropertyVetoException e)
		{
			// A veto only leaves the frame unselected; it has already been made visible.
			LOG.debug("showFrame - selection vetoed", e);
		}
	}
}
