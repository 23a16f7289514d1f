package css.device.cm.grv;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import pnm.ui.PnmDialog;
import pnm.ui.PnmDialogDispatcher;
import pnm.ui.UIWindow;
import standin.DeviceFixture;

/**
 * Test support for the GRV service screens: connects one test class to the GRV stand-in, resets
 * it before each test and closes the screen after it; finds components of a screen, clicks buttons
 * that may open modal dialogs, answers those dialogs and records the error popups.
 */
abstract class GrvScreens
{
	/** Error popups shown since {@link #recordErrors()}. */
	static final List<String> ERRORS = new CopyOnWriteArrayList<String>();

	/** The GRV stand-in and the main window connected to it. */
	static DeviceFixture c_fixture;

	private final String m_title;

	GrvScreens(String title)
	{
		m_title = title;
	}

	@BeforeClass
	public static void connect() throws Exception
	{
		c_fixture = DeviceFixture.connect("grv");
		// Set once per class, before any test, so popups from the first test are already caught.
		recordErrors();
	}

	@AfterClass
	public static void disconnect() throws Exception
	{
		c_fixture.close();
	}

	@Before
	public void resetDevice()
	{
		c_fixture.device.reset();
		// Cleared before each test, so assertions on ERRORS see only that test's popups.
		ERRORS.clear();
	}

	@After
	public void closeScreen() throws Exception
	{
		JInternalFrame frame = frame(c_fixture.window, m_title);
		// Only a visible frame is closed. A test may have closed it already, and a closed frame is
		// still found by frame().
		if (frame != null && frame.isVisible())
		{
			closeFrame(frame);
		}
	}

	/** Popups go to {@link #ERRORS} instead of dialogs (info and warnings are dropped). */
	static void recordErrors()
	{
		// GUI mode lets popups reach the dispatcher below instead of being handled as in batch
		// mode.
		PnmDialog.setGUIMode();
		PnmDialog.setDispatcher(new PnmDialogDispatcher()
		{
			public void dispatchInfo(String message)
			{
			}

			public void dispatchWarning(String message, boolean modal)
			{
			}

			public void dispatchError(String message)
			{
				ERRORS.add(message);
			}
		});
	}

	/** @return the internal frame of the main window with that title, null when there is none */
	static JInternalFrame frame(UIWindow window, String title)
	{
		for (JInternalFrame frame : window.getNavigator().getAllFrames())
		{
			if (title.equals(frame.getTitle()))
			{
				return frame;
			}
		}
		return null;
	}

	/** @return the first component of the type under root that matches, null when there is none */
	static <T> T find(Component root, Class<T> type, Predicate<T> matches)
	{
		// The root itself is tested before its children. The search is depth-first in component
		// order, so the first match in that order wins.
		if (type.isInstance(root) && matches.test(type.cast(root)))
		{
			return type.cast(root);
		}
		if (root instanceof Container)
		{
			for (Component child : ((Container) root).getComponents())
			{
				T found = find(child, type, matches);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** @return the button with that text under root (shown or not), null when there is none */
	static AbstractButton button(Component root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** @return true when the component is in the tree of root now */
	static boolean contains(Component root, Component component)
	{
		return find(root, Component.class, c -> c == component) != null;
	}

	/** Clicks later on the event thread, so a modal dialog the click opens does not block the test. */
	static void clickLater(AbstractButton button)
	{
		EventQueue.invokeLater(button::doClick);
	}

	/** Waits for a shown option dialog and answers it with the value (e.g. JOptionPane.OK_OPTION). */
	static void answerDialog(int value) throws Exception
	{
		// A one-element array lets the lambda hand the pane out, since a lambda cannot assign a
		// local variable.
		final JOptionPane[] pane = new JOptionPane[1];
		DeviceFixture.waitFor("an option dialog", () -> {
			for (Window window : Window.getWindows())
			{
				// Only showing windows are searched, because closed dialogs stay in
				// Window.getWindows() until they are disposed.
				if (window.isShowing() && (pane[0] = find(window, JOptionPane.class, p -> true)) != null)
				{
					return true;
				}
			}
			return false;
		});
		// Setting the value closes the pane's dialog as pressing that button would. It must run on
		// the event thread.
		EventQueue.invokeAndWait(() -> pane[0].setValue(Integer.valueOf(value)));
	}

	/** Closes the frame as its close box does. */
	static void closeFrame(JInternalFrame frame) throws Exception
	{
		// invokeAndWait returns once the close has run, so callers can check the menu straight
		// after.
		EventQueue.invokeAndWait(frame::doDefaultCloseAction);
	}
}
