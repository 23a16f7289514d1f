/*
 * Tests how MetadataAcquisitionService compares versions and devices. compareVersions takes the
 * loaded version first and the device's version second, and for each pair it either returns,
 * throws MetadataUpgradeRequiredException or throws MetadataMismatchException. compareDevices
 * checks the current device name set on DeviceInterfaceFactory against the loaded metadata. Loaded
 * metadata, field values and the current device name are static state, so setUp and tearDown reset
 * them around each test.
 */
package css.core.appservices.mas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.io.DiskCache;
import css.core.util.CSSException;
import css.core.util.CSSUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * compareVersions and compareDevices outcomes.
 */
public class MetadataAcquisitionServiceTest {

	/**
	 * One css.home for the whole test run: classes such as CplArchive keep paths under it in
	 * static fields, so it is set once (when the build has not set it) and never changed.
	 */
	@BeforeClass
	public static void useOneCssHome() throws IOException {
		// A css.home set by the build is kept, and a temporary one is created only when none is
		// set.
		if (System.getProperty("css.home") == null) {
			System.setProperty("css.home", Files.createTempDirectory("css-home").toString());
		}
	}

	@Before
	public void setUp() throws IOException {
		MetadataAcquisitionService.clearMetadata();
		CSSUtilities.reset();
	}

	@After
	public void tearDown() {
		MetadataAcquisitionService.clearMetadata();
		// The current device name is static, so it is cleared so that later tests start with no
		// device.
		DeviceInterfaceFactory.setCurrentDeviceName(null);
	}

	@Test
	public void sameVersionIsCompatible() throws CSSException {
		// Equal versions pass, and so does a loaded version newer than the device's only in its
		// last number (R1.30.3 loaded, R1.30.2 device).
		MetadataAcquisitionService.compareVersions(new VersionObj("R1.30.2"), new VersionObj("R1.30.2"));
		MetadataAcquisitionService.compareVersions(new VersionObj("R1.30.3"), new VersionObj("R1.30.2"));
		// equal versions are one key of a hash set
		assertEquals(1, new HashSet<VersionObj>(Arrays.asList(new VersionObj("R1.30.2"), new VersionObj("R1.30.2"))).size());
	}

	@Test
	public void newerDeviceVersionRequiresAnUpgrade() throws CSSException {
		// A device whose last or middle number is newer than the loaded metadata requires an
		// upgrade.
		expectUpgrade("R1.30.2", "R1.30.3");
		expectUpgrade("R1.30.2", "R1.31.0");
		// a newer release is an upgrade too: that check comes first
		expectUpgrade("R1.30.2", "R2.30.2");
	}

	@Test
	public void olderDeviceReleaseIsAMismatch() throws CSSException {
		try {
			// The loaded metadata has release 2 but the device has release 1, which is a mismatch
			// rather than an upgrade.
			MetadataAcquisitionService.compareVersions(new VersionObj("R2.30.2"), new VersionObj("R1.30.2"));
			fail("mismatch expected");
		} catch (MetadataMismatchException expected) {
			assertEquals("device_metadata_version_is_not_compatible_with_loaded_metadata", expected.getMessage());
		}
	}

	@Test
	public void nothingLoadedIsAMismatch() throws CSSException {
		// A device is named but nothing has been loaded, so the comparison fails with its own
		// message key.
		DeviceInterfaceFactory.setCurrentDeviceName("CM_TRUNKING");
		try {
			MetadataAcquisitionService.compareDevices();
			fail("mismatch expected");
		} catch (MetadataMismatchException expected) {
			assertEquals("no_metadata_is_currently_loaded", expected.getMessage());
		}
	}

	@Test
	public void devicesAreComparedByName() throws Exception {
		// This loads CM_TRUNKING R1.30.2 through the cache, exactly as CplArchiveTest's setUp
		// does.
		loadMetadata("cm_trunking", "CM_TRUNKING", "R1.30.2");
		assertEquals("CM_TRUNKING", MetadataAcquisitionService.getDeviceName());
		assertEquals("R1.30.2", MetadataAcquisitionService.getMetadataVersion());

		DeviceInterfaceFactory.setCurrentDeviceName("CM_TRUNKING");
		MetadataAcquisitionService.compareDevices();
		// The exact name is accepted, and so is "cm_trunking gen2", which differs in case and has
		// a suffix.
		DeviceInterfaceFactory.setCurrentDeviceName("cm_trunking gen2");
		MetadataAcquisitionService.compareDevices();

		// Another device name and no device name at all are both refused with the same mismatch
		// key.
		for (String other : new String[] { "VPM", null }) {
			DeviceInterfaceFactory.setCurrentDeviceName(other);
			try {
				MetadataAcquisitionService.compareDevices();
				fail("mismatch expected for " + other);
			} catch (MetadataMismatchException expected) {
				assertEquals("device_metadata_version_is_not_compatible_with_loaded_metadata", expected.getMessage());
			}
		}
	}

	/**
	 * Puts a metadata file into the cache and loads it.
	 */
	static void loadMetadata(String internalName, String deviceName, String version) throws IOException, CSSException {
		// The same minimal metadata as in CplArchiveTest, with the device and version filled in
		// from the arguments.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<metadata device=\"" + deviceName + "\" version=\"" + version + "\">\n"
				+ "  <window name=\"cm_configuration\"><field name=\"cmDigitalInput\" rows=\"3\" default=\"0\"/></window>\n"
				+ "</metadata>\n";
		// The internal name decides the cache file name, while the device name and version are
		// what getMetadataFromCache is asked for.
		Files.write(new File(DiskCache.createMetadataName(internalName, version)).toPath(), xml.getBytes("UTF-8"));
		MetadataAcquisitionService.getMetadataFromCache(deviceName, version);
	}

	/**
	 * Fails unless comparing loaded against device throws an upgrade exception carrying the
	 * minor-version message key.
	 */
	private static void expectUpgrade(String loaded, String device) throws CSSException {
		try {
			MetadataAcquisitionService.compareVersions(new VersionObj(loaded), new VersionObj(device));
			fail("upgrade expected for " + loaded + " -> " + device);
		} catch (MetadataUpgradeRequiredException expected) {
			assertEquals("device_metadata_minor_version_is_newer_than_current_loaded_metadata", expected.getMessage());
		}
	}
}
