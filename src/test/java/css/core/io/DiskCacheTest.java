package css.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pnm.util.path.PathConstants;

/**
 * Names and lookups of the metadata cache.
 */
public class DiskCacheTest {

	/**
	 * One css.home for the whole test run: classes such as CplArchive keep paths under it in
	 * static fields, so it is set once (when the build has not set it) and never changed.
	 */
	@BeforeClass
	public static void useOneCssHome() throws IOException {
		if (System.getProperty("css.home") == null) {
			System.setProperty("css.home", Files.createTempDirectory("css-home").toString());
		}
	}

	/** Internal name unique to each test, so tests sharing the cache folder do not meet */
	private String m_name;

	@Before
	public void setUp() {
		// The nanoTime suffix keeps files from earlier tests or runs out of this test's lookups.
		m_name = "dctest" + System.nanoTime();
	}

	@Test
	public void namesAreInTheCacheFolder() {
		File metadata = new File(DiskCache.createMetadataName("cm_trunking", "R1.30.2"));
		// Worked example: "cm_trunking" and "R1.30.2" give cm_trunking_metadata-R1.30.2.xml.
		assertEquals("cm_trunking_metadata-R1.30.2.xml", metadata.getName());
		// Both sides are made absolute so that a relative and an absolute form of the same folder
		// compare equal.
		assertEquals(new File(PathConstants.CSS_METADATA_CHAIN.toString()).getAbsoluteFile(), metadata.getParentFile().getAbsoluteFile());
		assertEquals("vpm_service-R1.30.1.jar", new File(DiskCache.createServiceJarName("vpm", "R1.30.1")).getName());
	}

	@Test
	public void findsTheRequestedVersion() throws IOException {
		touch(DiskCache.createMetadataName(m_name, "R1.30.2"));
		touch(DiskCache.createMetadataName(m_name, "R1.30.3"));
		touch(DiskCache.createServiceJarName(m_name, "R1.30.1"));
		// The exact version is chosen even though a newer file of the same release, R1.30.3, is
		// present.
		assertTrue(new DiskCache(m_name, "R1.30.2").getMetadataFile().endsWith(m_name + "_metadata-R1.30.2.xml"));
		assertTrue(new DiskCache(m_name, "R1.30.1").getServiceFile().endsWith(m_name + "_service-R1.30.1.jar"));
	}

	@Test
	public void otherVersionOfTheSameReleaseIsTheNewest() throws IOException {
		touch(DiskCache.createMetadataName(m_name, "R1.30.2"));
		touch(DiskCache.createMetadataName(m_name, "R1.30.3"));
		// R1.30.9 is absent, so the newest file of R1.30, R1.30.3, is returned. R2 has no file at
		// all, so the result is null.
		assertTrue(new DiskCache(m_name, "R1.30.9").getMetadataFile().endsWith(m_name + "_metadata-R1.30.3.xml"));
		assertNull("another release", new DiskCache(m_name, "R2.30.2").getMetadataFile());
	}

	@Test
	public void missesGiveNull() throws IOException {
		touch(DiskCache.createMetadataName(m_name + "_x", "R1.30.2"));
		// The m_name_x file starts with m_name but must not count as a file of m_name.
		assertNull("prefix of another name", new DiskCache(m_name, "R1.30.2").getMetadataFile());
		assertNull("no service", new DiskCache(m_name + "_x", "R1.30.2").getServiceFile());
		// A null name or a null version gives null rather than an exception.
		assertNull("no name", new DiskCache(null, "R1.30.2").getMetadataFile());
		assertNull("no version", new DiskCache(m_name + "_x", null).getMetadataFile());
	}

	private static void touch(String path) throws IOException {
		File file = new File(path);
		Files.write(file.toPath(), "x".getBytes("UTF-8"));
		// The cache folder is shared and is never cleaned between tests, so each file goes when
		// the JVM exits.
		file.deleteOnExit();
	}
}
