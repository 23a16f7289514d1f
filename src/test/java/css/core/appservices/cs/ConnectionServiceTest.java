package css.core.appservices.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.io.DiskCache;
import css.core.util.CSSUtilities;

import java.awt.EventQueue;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import pnm.ui.PnmDialog;
import pnm.ui.PnmDialogDispatcher;
import pnm.ui.UIWindow;
import standin.DeviceFiles;
import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * Connecting downloads the device's metadata and service into the cache under their versions,
 * later starts read the cache, a newer device version is downloaded again, a device of a newer
 * core version is refused, and an unreachable device leaves the standard menus.
 */
public class ConnectionServiceTest {

	/** Error popups shown since the last start */
	private final List<String> m_errors = new CopyOnWriteArrayList<String>();
	private UIWindow m_window;

	@After
	public void tearDown() throws Exception {
		// Undoes what start() and the unreachable test set, so later tests get batch-mode dialogs
		// and the default SNMP timeout.
		System.clearProperty("css.device.snmp.timeout");
		PnmDialog.setDispatcher(null);
		PnmDialog.setBatchMode();
		if (m_window != null) {
			EventQueue.invokeAndWait(m_window::dispose);
		}
		ConnectionService.disconnect();
	}

	@Test(timeout = 60000)
	public void filesAreCachedByVersionAndDownloadedAgainWhenNewer() throws Exception {
		try (DeviceStandIn device = DeviceFixture.startDevice("trunk")) {
			// Removed first, so start() has to download them instead of using a cache left by an
			// earlier run.
			File[] files = cached("R1.30.2", "R1.30.1");
			File metadata = files[0];
			File service = files[1];
			assertTrue(start());
			assertTrue(metadata.isFile());
			assertTrue(service.isFile());
			assertEquals(metadata.getPath(), MetadataAcquisitionService.getMetadataFilename());
			assertEquals(service.getPath(), MetadataAcquisitionService.getServiceFilename());
			long downloaded = metadata.lastModified();

			// the device's files are gone: the same run and a new start use what is loaded and cached
			assertTrue(new File(device.getFtpRoot(), DeviceFiles.METADATA_PATH.substring(1)).delete());
			assertTrue(new File(device.getFtpRoot(), DeviceFiles.SERVICE_PATH.substring(1)).delete());
			assertTrue(ConnectionService.connectAndStartService());
			assertTrue(start());
			// An unchanged time shows that the cached metadata was read and not downloaded again.
			assertEquals(downloaded, metadata.lastModified());
			assertNotNull(m_window.getMenuItem("Status Panel Screen"));

			// The newer versions' cache files are cleared before the device reports them, so their
			// presence afterwards proves a download.
			File[] newer = cached("R1.30.3", "R1.30.2");
			setVersions(device, "R1.30.3", "R1.30.2");
			assertTrue(start());
			assertTrue(newer[0].isFile());
			assertTrue(newer[1].isFile());
			assertEquals("R1.30.3", MetadataAcquisitionService.getMetadataVersion());
			assertEquals("R1.30.2", MetadataAcquisitionService.getServiceVersion());

			// core version 32 is above this program's CSS_VERSION_VARIABLE (R1.31.0)
			File[] refused = cached("R1.32.0", "R1.32.0");
			setVersions(device, "R1.32.0", "R1.32.0");
			assertFalse(start());
			// Nothing of a refused version reaches the cache.
			assertFalse(refused[0].exists());
			assertFalse(refused[1].exists());
			// Exactly one error popup, the refusal.
			assertEquals(1, m_errors.size());
			assertTrue(m_errors.get(0), m_errors.get(0).contains("incompatible_metadata_version"));
			assertNull(m_window.getMenuItem("Status Panel Screen"));
			// Removes the newer files again, so other classes that share the cache start without
			// them.
			cached("R1.30.3", "R1.30.2");
		}
	}

	@Test(timeout = 60000)
	public void unreachableDeviceGivesTheErrorAndNoServiceMenu() throws Exception {
		// No device is started, so nothing answers the connect.
		DeviceFixture.usePorts();
		// A short SNMP timeout keeps the failed connect well inside the 60 second limit.
		System.setProperty("css.device.snmp.timeout", "300");
		assertFalse(start());
		assertEquals(1, m_errors.size());
		assertTrue(m_errors.get(0), m_errors.get(0).startsWith("Unable to connect to the device at 127.0.0.1:"));
		assertNull(DeviceInterfaceFactory.getCurrentDeviceName());
		assertNull(m_window.getMenuItem("Version Screen"));
		// The standard File menu items stay even though the device menu is missing.
		assertNotNull(m_window.getMenuItem("Open_Archive"));
	}

	/**
	 * Does what a start of the program does: nothing loaded, a new main window, connect. Error
	 * popups are recorded.
	 */
	private boolean start() throws Exception {
		// Undoes the previous start before clearing what is loaded, so each call begins like a
		// fresh program start.
		if (m_window != null) {
			EventQueue.invokeAndWait(m_window::dispose);
		}
		ConnectionService.disconnect();
		MetadataAcquisitionService.clearMetadata();
		CSSUtilities.reset();
		m_window = DeviceFixture.openWindow();
		m_errors.clear();
		// The recording dispatcher is set before connecting, so every error popup of the connect
		// lands in m_errors.
		PnmDialog.setGUIMode();
		PnmDialog.setDispatcher(new PnmDialogDispatcher() {
			public void dispatchInfo(String message) {
			}

			public void dispatchWarning(String message, boolean modal) {
			}

			public void dispatchError(String message) {
				m_errors.add(message);
			}
		});
		return ConnectionService.connectAndStartService();
	}

	/**
	 * @return the cache files of the trunk metadata and service versions, removed first (the
	 *         cache folder may be shared with other test classes)
	 */
	private static File[] cached(String metadataVersion, String serviceVersion) {
		File[] files = { new File(DiskCache.createMetadataName("cm_trunking", metadataVersion)),
				new File(DiskCache.createServiceJarName("cm_trunking", serviceVersion)) };
		for (File file : files) {
			// A missing file is fine; the result of delete is ignored.
			file.delete();
		}
		return files;
	}

	/** The device is updated: new files and the versions it reports. */
	private static void setVersions(DeviceStandIn device, String metadataVersion, String serviceVersion) throws Exception {
		DeviceFiles.write("trunk", device.getFtpRoot(), metadataVersion, serviceVersion);
		// The device then reports the new versions over SNMP as well as serving the new files.
		for (Map.Entry<String, String> value : DeviceFiles.snmpValues("trunk", metadataVersion, serviceVersion).entrySet()) {
			device.snmp().put(value.getKey(), value.getValue());
		}
	}
}
