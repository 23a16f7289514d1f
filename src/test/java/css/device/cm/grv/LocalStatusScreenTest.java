package css.device.cm.grv;

import static css.device.cm.grv.GrvScreens.button;
import static css.device.cm.grv.GrvScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import css.device.cm.common.component.localstatus.ReceiveTalkgroupIdValueLabel;
import css.device.cm.grv.localstatus.DecoderMessagePanel;
import css.device.cm.grv.localstatus.LocalStatusMutableTablePanel;
import css.device.cm.grv.localstatus.component.SpeakerLevelSpinner;
import css.device.cm.grv.localstatus.status.DecoderMessage;
import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * The GRV Local Status Screen, opened from the Service menu against the GRV stand-in.
 */
public class LocalStatusScreenTest extends GrvScreens
{
	private static final String TITLE = "Local Status Screen";

	/**
	 * A fresh folder for each test, removed after it, holds the capture file.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	public LocalStatusScreenTest()
	{
		super(TITLE);
	}

	private static JInternalFrame frame()
	{
		return GrvScreens.frame(c_fixture.window, TITLE);
	}

	/** Opens the screen and waits until the comparator mode has been applied to the controls. */
	private JInternalFrame open(boolean analog) throws Exception
	{
		c_fixture.select("Local_Status_Screen");
		DeviceFixture.waitFor("the screen", () -> frame() != null && frame().isVisible());
		JInternalFrame frame = frame();
		// The analog mode enables the speaker spinner and the digital mode the talkgroup label, so
		// the enabled one shows the mode was applied.
		DeviceFixture.waitFor("the comparator mode", () -> analog
				? find(frame, SpeakerLevelSpinner.class, s -> true).isEnabled()
				: find(frame, ReceiveTalkgroupIdValueLabel.class, l -> true).isEnabled());
		return frame;
	}

	private static List<String> columns(JInternalFrame frame)
	{
		// The column names of the table inside the mutable table panel.
		JTable table = find(find(frame, LocalStatusMutableTablePanel.class, p -> true), JTable.class, t -> true);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			names.add(table.getColumnName(i));
		}
		return names;
	}

	private static boolean menuEnabled(String operation)
	{
		return c_fixture.window.getMenuItem(operation).isEnabled();
	}

	@Test
	public void analogModeEnablesSpeakerControlsWhichReachTheDevice() throws Exception
	{
		JInternalFrame frame = open(true);
		assertFalse(find(frame, ReceiveTalkgroupIdValueLabel.class, l -> true).isEnabled());
		assertTrue(columns(frame).contains("Signal Quality"));
		assertFalse(menuEnabled("Alignment_Screen"));
		assertFalse(menuEnabled("Test_And_Measurement_Screen"));

		JSpinner spinner = find(frame, JSpinner.class, s -> true);
		// Waiting until the spinner shows the device's level means 15 is set after the screen has
		// read the level.
		DeviceFixture.waitFor("the device's level in the spinner's text field", () -> String.valueOf(
				c_fixture.device.getSpeakerLevel()).equals(((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().getText()));
		EventQueue.invokeAndWait(() -> spinner.setValue(Integer.valueOf(15)));
		DeviceFixture.waitFor("the speaker level on the device", () -> c_fixture.device.getSpeakerLevel() == 15);

		GrvScreens.closeFrame(frame);
		assertFalse(frame.isVisible());
		assertTrue(menuEnabled("Alignment_Screen"));
		assertTrue(menuEnabled("Test_And_Measurement_Screen"));
	}

	@Test
	public void digitalModeEnablesTalkgroupsWithoutSignalQuality() throws Exception
	{
		c_fixture.device.changeSnmp("convCMGen2GRVMode", 1, DeviceStandIn.GRV_DIGITAL);
		JInternalFrame frame = open(false);
		assertFalse(find(frame, SpeakerLevelSpinner.class, s -> true).isEnabled());
		assertFalse(columns(frame).contains("Signal Quality"));
	}

	@Test
	public void unknownModeClosesTheScreen() throws Exception
	{
		// Sets a GRV mode value that the screen treats as unknown.
		c_fixture.device.changeSnmp("convCMGen2GRVMode", 1, 7);
		c_fixture.select("Local_Status_Screen");
		DeviceFixture.waitFor("the error popup", () -> !GrvScreens.ERRORS.isEmpty());
		// The frame stays in the navigator but is hidden, and the menus are enabled again.
		DeviceFixture.waitFor("the screen to close", () -> frame() != null && !frame().isVisible());
		assertEquals("Cannot get current Comparator Mode", GrvScreens.ERRORS.get(0));
		assertTrue(menuEnabled("Alignment_Screen"));
	}

	@Test
	public void trcDecodesAreShownAndCapturedToTheChosenFile() throws Exception
	{
		JInternalFrame frame = open(true);
		DecoderMessagePanel panel = find(frame, DecoderMessagePanel.class, p -> true);
		JTable table = find(panel, JTable.class, t -> true);
		@SuppressWarnings("unchecked")
		JComboBox<DecoderMessage> type = find(panel, JComboBox.class, c -> true);
		EventQueue.invokeAndWait(() -> type.setSelectedItem(DecoderMessage.TRC_DECODES));
		DeviceFixture.waitFor("a decoder message", () -> table.getRowCount() == 1);
		assertEquals(1, c_fixture.device.getDecoderType());
		assertTrue(table.getValueAt(0, 1).toString().startsWith("TRC 1: TG 300"));

		File capture = new File(m_folder.getRoot(), "decoder.log");
		// The click runs later on the event thread because it opens a modal file chooser, which
		// would otherwise block the test.
		GrvScreens.clickLater(button(panel, "Start Capturing"));
		JFileChooser[] chooser = new JFileChooser[1];
		DeviceFixture.waitFor("the file chooser", () -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
			{
				// Only a showing window counts, so a chooser left in a hidden window is skipped.
				chooser[0] = w.isShowing() ? find(w, JFileChooser.class, c -> true) : null;
				if (chooser[0] != null)
				{
					return true;
				}
			}
			return false;
		});
		EventQueue.invokeAndWait(() -> {
			chooser[0].setSelectedFile(capture);
			// approveSelection acts as the user's approve button, with the temporary file chosen.
			chooser[0].approveSelection();
		});
		DeviceFixture.waitFor("capturing", () -> button(panel, "Stop Capturing") != null);
		c_fixture.device.stepActivity();
		DeviceFixture.waitFor("the captured message", () -> table.getRowCount() == 2);
		EventQueue.invokeAndWait(() -> button(panel, "Stop Capturing").doClick());
		String text = new String(Files.readAllBytes(capture.toPath()), StandardCharsets.US_ASCII);
		// Row 0 must be in the file and no TRC 1: text may be, so the new message is the one at
		// row 0, above the message shown before capturing; each captured line holds :: and then
		// the message, and ends with a newline.
		assertTrue(text, text.contains("::" + table.getValueAt(0, 1) + "\n"));
		assertFalse("only messages while capturing", text.contains("TRC 1:"));
	}
}
