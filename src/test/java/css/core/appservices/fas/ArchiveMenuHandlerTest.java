/*
 * Drives the File menu's archive commands end to end through the Swing window of a connected
 * device fixture. The test sets one field value, saves an archive through the Save_Archive
 * chooser, and checks the zip's entries and properties directly. It then closes the device, clears
 * the loaded metadata and field values, and opens the same archive through Open_Archive. Both
 * archive steps go through choose, which clicks the menu item on the event thread and answers the
 * file chooser that appears.
 */
package css.core.appservices.fas;

import static org.junit.Assert.assertEquals;

import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.util.CSSUtilities;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Test;

import standin.DeviceFixture;

/**
 * File > Save_Archive after connecting writes a .cpl with the archive properties, the
 * parameter file and the device's metadata; File > Open_Archive on it, with the device stopped,
 * loads that metadata and the saved values. The file choosers are answered as a user does.
 */
public class ArchiveMenuHandlerTest {

	/**
	 * The timeout bounds the whole round trip, since each waitFor polls for a status text or a
	 * chooser that might never appear.
	 */
	@Test(timeout = 60000)
	public void saveAfterConnectingThenOpenWithTheDeviceStopped() throws Exception {
		// A fresh temporary folder per run keeps an earlier run's site1.cpl from being taken for
		// this save's output.
		File folder = Files.createTempDirectory("css-archive").toFile();
		File archive = new File(folder, "site1.cpl");
		// The fixture is closed by try-with-resources even when an assertion fails; the device
		// itself is closed earlier, inside the block.
		try (DeviceFixture fixture = DeviceFixture.connect("trunk")) {
			// This value is the one that must come back after the archive is reopened against a
			// cleared field table.
			CSSUtilities.setFieldCurrentValue(CSSUtilities.getField("cm_configuration", "cmDigitalInput", 3), "7");
			// The chooser is given the name without an extension, and the archive is then read as
			// site1.cpl, so the save is expected to add ".cpl".
			choose(fixture, ArchiveMenuHandler.SAVE_ARCHIVE, new File(folder, "site1"));
			// The zip is opened only after the status bar reports the save, so it is never read
			// half written.
			DeviceFixture.waitFor("saved", () -> "Saved archive site1.cpl".equals(fixture.window.getStatusText()));

			ZipFile zip = new ZipFile(archive);
			try {
				TreeSet<String> names = new TreeSet<String>();
				// Entries are reduced to their base names, so the check holds whatever folders the
				// archive stores them under.
				for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
					names.add(new File(entry.getName()).getName());
				}
				// A TreeSet sorts the names, which makes this string comparison independent of the
				// order of the zip entries.
				assertEquals("[archive.properties, cm_trunking_metadata-R1.30.2.xml, global_param.xml]", names.toString());
				Properties properties = new Properties();
				// The properties entry records which device and metadata version the archive was
				// saved for, and opening relies on these values.
				InputStream in = zip.getInputStream(zip.getEntry(ArchivingServices.PROPERTIES_ENTRY));
				properties.load(in);
				in.close();
				assertEquals("CM_TRUNKING", properties.getProperty(ArchivingServices.PROP_DEVICE_TYPE));
				assertEquals("R1.30.2", properties.getProperty(ArchivingServices.PROP_METADATA_VERSION));
			} finally {
				zip.close();
			}

			// The device is stopped before opening, so the metadata and values can only come from
			// the archive.
			fixture.device.close();
			// Clearing the field values and the loaded metadata means any value seen after opening
			// was restored from the file.
			CSSUtilities.reset();
			MetadataAcquisitionService.clearMetadata();
			choose(fixture, ArchiveMenuHandler.OPEN_ARCHIVE, archive);
			DeviceFixture.waitFor("opened", () -> "Opened archive site1.cpl".equals(fixture.window.getStatusText()));
			assertEquals("CM_TRUNKING", MetadataAcquisitionService.getDeviceName());
			assertEquals("R1.30.2", MetadataAcquisitionService.getMetadataVersion());
			// Row index 3 holds the "7" set before saving, so the value survived save and open.
			assertEquals("7", CSSUtilities.getField("cm_configuration", "cmDigitalInput", 3).getCurrentValue());
			// An untouched neighbouring row reads "0", which shows that the open wrote only the
			// saved change and did not copy "7" into other rows.
			assertEquals("0", CSSUtilities.getField("cm_configuration", "cmDigitalInput", 2).getCurrentValue());
		}
	}

	/**
	 * Selects a File menu item and answers its file chooser with the file.
	 */
	private static void choose(final DeviceFixture fixture, final String operation, final File file) throws Exception {
		// invokeLater returns at once. A click that waits on the event thread until its chooser is
		// answered therefore cannot block this test thread, which has to find and answer the
		// chooser.
		EventQueue.invokeLater(() -> fixture.window.getMenuItem(operation).doClick());
		// A one-element array lets the lambda below store the chooser it finds, because a lambda
		// cannot assign to a local variable.
		final JFileChooser[] chooser = new JFileChooser[1];
		// Polls until a showing dialog contains a file chooser. The assignment inside the
		// condition keeps that chooser for the next step.
		DeviceFixture.waitFor("file chooser", () -> (chooser[0] = shownChooser()) != null);
		// Selecting the file and approving it happen on the event thread, as a user's click would,
		// and invokeAndWait returns only after both are done.
		EventQueue.invokeAndWait(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
	}

	/**
	 * Returns the first file chooser found directly in the content pane of a showing dialog, or
	 * null while none is shown yet.
	 */
	private static JFileChooser shownChooser() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				// Only the direct children of the content pane are searched, which matches a
				// dialog built around a single chooser.
				for (Component component : ((JDialog) window).getContentPane().getComponents()) {
					if (component instanceof JFileChooser) {
						return (JFileChooser) component;
					}
				}
			}
		}
		return null;
	}
}
