package css.core.appservices;

import css.core.util.CSSException;
import css.core.util.CssLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip bundle (an archive or a service jar) whose entries can be extracted by name pattern.
 */
public class BundleResource {

	private static final CssLogger LOG = CssLogger.getCssLogger(BundleResource.class);

	/** Path of the bundle file */
	private final String m_bundlePath;

	/**
	 * @param archivePath full path of the zip bundle
	 * @throws CSSException when the path is null or no such file exists
	 */
	public BundleResource(String archivePath) throws CSSException {
		// isFile also rejects folders, so a folder path fails here rather than in ZipFile.
		if (archivePath == null || !new File(archivePath).isFile()) {
			throw new CSSException("unable_to_open_archive_file");
		}
		m_bundlePath = archivePath;
	}

	/**
	 * Extracts the first entry whose name, or whose last path segment, matches the pattern. The
	 * file is written under its last path segment into the destination folder.
	 * @param entryPattern regular expression of the entry name
	 * @param destinationDir destination folder, created when missing
	 * @return full path of the extracted file, or null when no entry matches
	 * @throws CSSException when the bundle cannot be read or the file cannot be written
	 */
	public String extract(String entryPattern, String destinationDir) throws CSSException {
		LOG.enter("extract", entryPattern, destinationDir);
		Pattern pattern;
		try {
			pattern = Pattern.compile(entryPattern);
		} catch (PatternSyntaxException ex) {
			LOG.error("extract - Invalid entry pattern: " + entryPattern, ex);
			throw new CSSException("unable_to_read_archive_file");
		}
		String result = null;
		ZipFile zip = null;
		try {
			zip = new ZipFile(m_bundlePath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// Only the first matching entry is extracted, in the zip's entry order.
			while (result == null && entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				// The entry "meta/dev/m_1.xml" has the base name "m_1.xml". The folders inside the
				// zip are not recreated.
				String baseName = new File(entry.getName()).getName();
				// matches() needs the whole string to match. "m_.*\.xml" fails on
				// "meta/dev/m_1.xml" but matches its base name "m_1.xml".
				if (pattern.matcher(entry.getName()).matches() || pattern.matcher(baseName).matches()) {
					File dir = new File(destinationDir);
					// The mkdirs result is not checked. A folder that cannot be made shows up as
					// an IOException from the copy.
					dir.mkdirs();
					File target = new File(dir, baseName);
					copy(zip.getInputStream(entry), target);
					result = target.getAbsolutePath();
				}
			}
		} catch (IOException ex) {
			LOG.error("extract - Unable to extract from " + m_bundlePath, ex);
			throw new CSSException("unable_to_read_archive_file");
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException ex) {
					LOG.warn("extract - Unable to close " + m_bundlePath);
				}
			}
		}
		LOG.exit("extract", result);
		return result;
	}

	/**
	 * Copies a stream into a file and closes the stream.
	 */
	private static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
