package css.device.cm.grv.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import css.device.cm.grv.mode.GrvModeScreen.GrvMode;
import pnm.ui.PnmDialog;
import pnm.ui.PnmDialogDispatcher;
import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * The grv Mode screen opened from the Service menu against a grv stand-in: it shows the
 * station mode, refuses a change the user did not confirm and applies a confirmed one.
 */
public class GrvModeScreenJobTest
{
	private static DeviceFixture c_fixture;
	/** Messages shown while dialogs are not in batch mode. */
	private static final List<String> c_messages = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void connect() throws Exception
	{
		c_fixture = DeviceFixture.connect("grv");
		// The test ends by asserting that c_messages is empty, so any message the screen shows
		// fails it.
		PnmDialog.setDispatcher(new PnmDialogDispatcher()
		{
			public void dispatchInfo(String message)
			{
				c_messages.add(message);
			}

			public void dispatchWarning(String message, boolean modal)
			{
				c_messages.add(message);
			}

			public void dispatchError(String message)
			{
				c_messages.add(message);
			}
		});
	}

	@AfterClass
	public static void close() throws Exception
	{
		// Puts dialogs back in batch mode and drops the recording dispatcher before the device
		// connection closes.
		PnmDialog.setBatchMode();
		PnmDialog.setDispatcher(null);
		c_fixture.close();
	}

	private static GrvModeScreen screen()
	{
		// Returns null until the screen exists.
		return c_fixture.find(GrvModeScreen.class);
	}

	private static boolean shows(GrvMode mode, String buttonText)
	{
		GrvModeScreen screen = screen();
		JButton button = screen == null ? null : screen.getChangeModeButton();
		// True only when the screen exists, its current mode matches, and its change button is
		// enabled and shows the given text. A null screen short-circuits before button is used.
		return screen != null && screen.m_CurrMode == mode && button.isEnabled() && buttonText.equals(button.getText());
	}

	private static JOptionPane confirmation()
	{
		// Scans every window for a showing JDialog that holds a JOptionPane and returns the first
		// one found, or null.
		for (Window window : Window.getWindows())
		{
			if (window instanceof JDialog && window.isShowing())
			{
				JOptionPane pane = DeviceFixture.find(window, JOptionPane.class);
				if (pane != null)
				{
					return pane;
				}
			}
		}
		return null;
	}

	@Test
	public void changeNeedsConfirmationAndShowsTheNewMode() throws Exception
	{
		c_fixture.select("Mode_Screen");
		DeviceFixture.waitFor("normal mode shown", () -> shows(GrvMode.NORMAL, "Change To Service Mode"));
		assertEquals("Normal", GrvMode.NORMAL.oText.getText());

		// Batch mode declines the confirmation: nothing is sent.
		EventQueue.invokeAndWait(() -> screen().getChangeModeButton().doClick());
		// Selecting the screen again and waiting for its button gives the declined click time to
		// take effect before the device is checked.
		c_fixture.select("Mode_Screen");
		DeviceFixture.waitFor("mode read again", () -> screen().getChangeModeButton().isEnabled());
		assertEquals("no change without confirmation", DeviceStandIn.MODE_NORMAL, c_fixture.device.stationMode());
		assertEquals(GrvMode.NORMAL, screen().m_CurrMode);

		// The user confirms: the device goes to service mode and the screen shows it.
		PnmDialog.setGUIMode();
		// invokeLater is used because the click raises a confirmation that would block the event
		// thread. The test thread stays free to find and answer it.
		EventQueue.invokeLater(() -> screen().getChangeModeButton().doClick());
		DeviceFixture.waitFor("confirmation", () -> confirmation() != null);
		// Setting the value on the pane closes its dialog with OK as the answer.
		EventQueue.invokeAndWait(() -> confirmation().setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
		DeviceFixture.waitFor("service mode", () -> c_fixture.device.stationMode() == DeviceStandIn.MODE_SERVICE);
		DeviceFixture.waitFor("service mode shown", () -> shows(GrvMode.SERVICE, "Change To Normal Mode"));
		assertEquals("Service", GrvMode.SERVICE.oText.getText());
		assertTrue(c_messages.toString(), c_messages.isEmpty());
	}
}
