/*
 * Tests archive saving and opening through ArchivingServices without a device. Before each test, a
 * small metadata file is written into the disk cache and loaded from there. The tests cover the
 * entries a save writes and how backups rotate over repeated saves, that a read-only target is
 * refused and left unchanged, that opening restores metadata and values after the cache copy is
 * deleted, and that an archive with an incompatible metadata version is refused.
 */
package css.core.appservices.fas.fai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import css.core.appservices.fas.ArchivingServices;
import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.io.DiskCache;
import css.core.util.CSSException;
import css.core.util.CSSUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving and opening configuration archives (no device needed: the metadata is put into the cache).
 */
public class CplArchiveTest {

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

	/**
	 * The base name the archive's metadata entry is expected to have, built as internal name,
	 * "_metadata-" and version.
	 */
	private static final String METADATA_NAME = "cm_trunking_metadata-R1.30.2.xml";
	/**
	 * A new folder per test, so that backup and temporary files left by one test are never seen by
	 * another.
	 */
	private File m_folder;

	@Before
	public void setUp() throws Exception {
		m_folder = Files.createTempDirectory("css-archive").toFile();
		// Field values and loaded metadata are static state, so they are cleared before each test
		// and again after it.
		CSSUtilities.reset();
		MetadataAcquisitionService.clearMetadata();
		// Minimal metadata for CM_TRUNKING R1.30.2: one window whose field has three rows, each
		// defaulting to "0".
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<metadata device=\"CM_TRUNKING\" version=\"R1.30.2\">\n"
				+ "  <window name=\"cm_configuration\"><field name=\"cmDigitalInput\" rows=\"3\" default=\"0\"/></window>\n"
				+ "</metadata>\n";
		// The file is written under the cache name that DiskCache builds, which is where
		// getMetadataFromCache looks it up by device and version.
		Files.write(new File(DiskCache.createMetadataName("cm_trunking", "R1.30.2")).toPath(), xml.getBytes("UTF-8"));
		MetadataAcquisitionService.getMetadataFromCache("CM_TRUNKING", "R1.30.2");
	}

	@After
	public void tearDown() {
		CSSUtilities.reset();
		MetadataAcquisitionService.clearMetadata();
	}

	@Test
	public void saveHoldsPropertiesParametersAndMetadataAndKeepsOneBackup() throws Exception {
		File target = new File(m_folder, "config.cpl");
		ArchivingServices.save(target.getPath());
		// The entry list is passed as the failure message, so a wrong count shows which entries
		// were found.
		assertEquals(entries(target).toString(), 3, entries(target).size());
		assertTrue(entries(target).contains(ArchivingServices.PROPERTIES_ENTRY));
		assertTrue(entries(target).contains("global_param.xml"));
		assertTrue(entries(target).contains(METADATA_NAME));
		// The first save has no earlier file to keep, so no backup is expected.
		assertFalse(new File(target.getPath() + ".bak").exists());

		// Two more saves check the rotation. The second save keeps the first as .bak, the third
		// replaces that .bak instead of stacking .bak.bak, and no .temp file is left behind.
		ArchivingServices.save(target.getPath());
		ArchivingServices.save(target.getPath());
		assertTrue(target.isFile());
		assertTrue(new File(target.getPath() + ".bak").isFile());
		assertFalse(new File(target.getPath() + ".bak.bak").exists());
		assertFalse(new File(target.getPath() + ".temp").exists());
		// The backup is itself a complete three-entry archive, not a truncated or partial copy.
		assertEquals(3, entries(new File(target.getPath() + ".bak")).size());
	}

	@Test
	public void readOnlyTargetIsRefused() throws Exception {
		File target = new File(m_folder, "readonly.cpl");
		// The target exists with known content and is made read-only, so the later checks can show
		// that the save left it untouched.
		Files.write(target.toPath(), "old".getBytes("UTF-8"));
		assertTrue(target.setReadOnly());
		try {
			ArchivingServices.save(target.getPath());
			fail("read-only target saved");
		} catch (CSSException expected) {
			// The refusal carries a message key rather than readable text.
			assertEquals("unable_to_save_to_read_only_file", expected.getMessage());
		}
		// The old content and the missing backup show that the save was refused before anything
		// was renamed or written.
		assertEquals("old", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
		assertFalse(new File(target.getPath() + ".bak").exists());
	}

	@Test
	public void openOnAFreshCacheExtractsTheMetadataAndRestoresTheValues() throws Exception {
		// get(2) is the third of the field's three rows, and it is set away from its default so
		// the restore can be told apart.
		CSSUtilities.setFieldCurrentValue(CSSUtilities.getFieldInTable("cm_configuration", "cmDigitalInput").get(2), "42");
		File target = new File(m_folder, "values.cpl");
		ArchivingServices.save(target.getPath());

		// Deleting the cached metadata and clearing the loaded state makes open take the metadata
		// from the archive itself.
		File cached = new File(DiskCache.createMetadataName("cm_trunking", "R1.30.2"));
		assertTrue(cached.delete());
		CSSUtilities.reset();
		MetadataAcquisitionService.clearMetadata();

		ArchivingServices.open(target.getPath());
		// The cache file is back, so opening extracted the archive's metadata into the cache.
		assertTrue(cached.isFile());
		assertEquals("CM_TRUNKING", ArchivingServices.getDeviceType());
		assertEquals("R1.30.2", MetadataAcquisitionService.getMetadataVersion());
		assertEquals("42", CSSUtilities.getFieldInTable("cm_configuration", "cmDigitalInput").get(2).getCurrentValue());
		// Row 0 was never changed and keeps the default "0" from the metadata.
		assertEquals("0", CSSUtilities.getFieldInTable("cm_configuration", "cmDigitalInput").get(0).getCurrentValue());
	}

	@Test
	public void incompatibleMetadataVersionIsRefused() throws Exception {
		File target = new File(m_folder, "newer.cpl");
		// This archive holds only a properties entry. Its version R1.99.0 differs from the loaded
		// R1.30.2 in the middle number, and open is expected to reject it.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
		zip.putNextEntry(new ZipEntry(ArchivingServices.PROPERTIES_ENTRY));
		// ISO-8859-1 is the encoding that Properties.load(InputStream) reads.
		zip.write("deviceType=CM_TRUNKING\nmetadataVersion=R1.99.0\n".getBytes("ISO-8859-1"));
		zip.closeEntry();
		zip.close();
		try {
			ArchivingServices.open(target.getPath());
			fail("incompatible archive opened");
		} catch (CSSException expected) {
			assertEquals("incompatible_metadata_version", expected.getMessage());
		}
	}

	/**
	 * Collects the base names of a zip's entries, dropping any folder part. The set lets the tests
	 * check membership and count regardless of entry order.
	 */
	private static Set<String> entries(File zipFile) throws IOException {
		Set<String> names = new HashSet<String>();
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				names.add(new File(entry.getName()).getName());
			}
		} finally {
			zip.close();
		}
		return names;
	}
}
