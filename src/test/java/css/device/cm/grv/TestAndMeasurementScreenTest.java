package css.device.cm.grv;

import static css.device.cm.grv.GrvScreens.button;
import static css.device.cm.grv.GrvScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

import css.device.cm.grv.measurement.TestPatternPanel;
import css.device.cm.tables.GrvOidTable;
import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * The GRV Test And Measurement Screen, opened from the Service menu against the GRV
 * stand-in.
 */
public class TestAndMeasurementScreenTest extends GrvScreens
{
	private static final String TITLE = "Test And Measurement Screen";
	private static final String START = "Start Pattern Transmission";
	/**
	 * The panel shows either the start text or the stop text. button returns null when no button
	 * has the given text, and the tests use that to tell which state the panel is in.
	 */
	private static final String STOP = "Stop Pattern Transmission";

	public TestAndMeasurementScreenTest()
	{
		// frame() looks up the internal frame by this same title, so it must match the screen's
		// title exactly.
		super(TITLE);
	}

	/** Opens the screen and waits until the pattern panel has read the modes and the pattern. */
	private static TestPatternPanel open() throws Exception
	{
		c_fixture.select("Test_And_Measurement_Screen");
		DeviceFixture.waitFor("the screen", () -> frame() != null && frame().isVisible());
		TestPatternPanel panel = find(frame(), TestPatternPanel.class, p -> true);
		// More than one entry in the pattern combo box is the sign that the panel has finished
		// reading the patterns.
		DeviceFixture.waitFor("the patterns of the comparator mode", () -> patterns(panel).getItemCount() > 1);
		return panel;
	}

	private static JInternalFrame frame()
	{
		// The frame is looked up again on each call and may be null before the screen opens, so
		// open checks for null before isVisible.
		return GrvScreens.frame(c_fixture.window, TITLE);
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<Object> patterns(TestPatternPanel panel)
	{
		// The first combo box in the panel is taken to be the pattern list. The raw JComboBox
		// class is why the unchecked cast is needed.
		return find(panel, JComboBox.class, c -> true);
	}

	private static boolean menuEnabled(String operation)
	{
		return c_fixture.window.getMenuItem(operation).isEnabled();
	}

	/** Selects the 1 kHz tone and confirms the start. */
	private static void startTone(TestPatternPanel panel) throws Exception
	{
		// The selection is made on the event thread and completes before the click is posted. The
		// confirmation that the click raises is then answered with OK.
		EventQueue.invokeAndWait(() -> patterns(panel).setSelectedIndex(0));
		GrvScreens.clickLater(button(panel, START));
		GrvScreens.answerDialog(JOptionPane.OK_OPTION);
	}

	@Test
	public void patternStartsAndStopsInServiceMode() throws Exception
	{
		c_fixture.device.changeSnmp("convCMGen2State", 1, DeviceStandIn.MODE_SERVICE);
		TestPatternPanel panel = open();
		// Waiting for the start button to be enabled shows that the screen has read service mode.
		// While the screen is open, the Alignment and Local Status menu items are disabled, and
		// they come back after closing.
		DeviceFixture.waitFor("service mode", () -> button(panel, START).isEnabled());
		assertFalse(menuEnabled("Alignment_Screen"));
		assertFalse(menuEnabled("Local_Status_Screen"));

		startTone(panel);
		DeviceFixture.waitFor("the stop button", () -> button(panel, STOP) != null);
		assertEquals(0x0D, c_fixture.device.getTestPattern());
		assertTrue(panel.isTestActive());

		GrvScreens.clickLater(button(panel, STOP));
		GrvScreens.answerDialog(JOptionPane.OK_OPTION);
		DeviceFixture.waitFor("the start button", () -> button(panel, START) != null);
		assertEquals(0, c_fixture.device.getTestPattern());
		assertTrue(GrvScreens.ERRORS.isEmpty());

		GrvScreens.closeFrame(frame());
		assertTrue(menuEnabled("Alignment_Screen"));
		assertTrue(menuEnabled("Local_Status_Screen"));
	}

	@Test
	public void patternIsRefusedOutsideServiceMode() throws Exception
	{
		TestPatternPanel panel = open();
		// Without the changeSnmp call the station stays in normal mode, so start is disabled.
		assertFalse("normal mode", button(panel, START).isEnabled());

		// The station leaves service mode without the screen knowing yet: the device refuses.
		c_fixture.device.changeSnmp("convCMGen2State", 1, DeviceStandIn.MODE_SERVICE);
		DeviceFixture.waitFor("service mode", () -> button(panel, START).isEnabled());
		// The normal-mode value is written straight into the agent's table under the instance OID.
		// The screen keeps its enabled start button while the device now refuses.
		c_fixture.device.snmp().put(stationModeOid(), DeviceStandIn.MODE_NORMAL);
		startTone(panel);
		DeviceFixture.waitFor("the transmission error popup", () -> !GrvScreens.ERRORS.isEmpty());
		// After the refusal the panel shows start again, with no stop button, and the pattern
		// stays 0.
		DeviceFixture.waitFor("the start button again", () -> button(panel, START) != null);
		assertEquals("The test pattern feature is disabled on the comparator.", GrvScreens.ERRORS.get(0));
		assertNull(button(panel, STOP));
		assertEquals(0, c_fixture.device.getTestPattern());
		assertFalse(panel.isTestActive());
	}

	private static String stationModeOid()
	{
		// Finds the row whose name column equals sConvCMGen2State. It drops one leading dot from
		// its OID and appends the instance, so ".1.2" becomes "1.2.1". If no row matches, the test
		// fails with an AssertionError.
		for (Object[] row : GrvOidTable.GRV_OID_TABLE)
		{
			if (GrvOidTable.sConvCMGen2State.equals(row[0]))
			{
				return ((String) row[1]).replaceFirst("^\\.", "") + ".1";
			}
		}
		throw new AssertionError("no station mode object");
	}
}
