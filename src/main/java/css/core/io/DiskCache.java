package css.core.io;

import css.core.appservices.mas.VersionObj;
import css.core.util.CSSException;
import css.core.util.CssLogger;

import java.io.File;
import java.util.regex.Matcher;

import pnm.util.path.PathConstants;

/**
 * The metadata cache folder (PathConstants.CSS_METADATA_CHAIN). Metadata files are named
 * {@code <internal name>_metadata-<version>.xml}, service files
 * {@code <service name>_service-<version>.jar}.
 * A lookup returns the file of the requested version; when there is none, the newest cached file
 * of the same release version, so its version may differ from the requested one.
 */
public class DiskCache {

	private static final CssLogger LOG = CssLogger.getCssLogger(DiskCache.class);
	/** Infix of metadata file names */
	public static final String METADATA_INFIX = "_metadata-";
	/** Infix of service file names */
	public static final String SERVICE_INFIX = "_service-";
	/** Extension of metadata files */
	public static final String METADATA_EXTENSION = ".xml";
	/** Extension of service files */
	public static final String SERVICE_EXTENSION = ".jar";

	private final String m_name;
	private final String m_version;

	/**
	 * @param internalName internal device name (metadata) or internal service name (service)
	 * @param version requested version
	 */
	public DiskCache(String internalName, String version) {
		m_name = internalName;
		m_version = version;
	}

	/**
	 * @return full path of the cached metadata file, or null when there is none
	 */
	public String getMetadataFile() {
		return find(METADATA_INFIX);
	}

	/**
	 * @return full path of the cached service file, or null when there is none
	 */
	public String getServiceFile() {
		return find(SERVICE_INFIX);
	}

	/**
	 * @param internalName internal device name
	 * @param version metadata version
	 * @return full path of the metadata file of that version in the cache
	 */
	public static String createMetadataName(String internalName, String version) {
		return new File(getCacheFolder(), internalName + METADATA_INFIX + version + METADATA_EXTENSION).getPath();
	}

	/**
	 * @param serviceName internal service name
	 * @param version service version
	 * @return full path of the service jar of that version in the cache
	 */
	public static String createServiceJarName(String serviceName, String version) {
		return new File(getCacheFolder(), serviceName + SERVICE_INFIX + version + SERVICE_EXTENSION).getPath();
	}

	/**
	 * @return the metadata cache folder, created when missing
	 */
	public static File getCacheFolder() {
		File folder = new File(PathConstants.CSS_METADATA_CHAIN.toString());
		// A failed mkdirs is only logged. The folder is returned anyway, and listing it then
		// yields null.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			LOG.warn("getCacheFolder - Unable to create " + folder);
		}
		return folder;
	}

	/**
	 * Finds the file of the requested version, else the newest one of the same release.
	 */
	private String find(String infix) {
		// A requested version without a d.d.d match makes every lookup return null.
		if (m_name == null || !VersionObj.isProperVersion(m_version)) {
			return null;
		}
		File[] files = getCacheFolder().listFiles();
		if (files == null) {
			return null;
		}
		String prefix = m_name + infix;
		VersionObj requested;
		try {
			requested = new VersionObj(m_version);
		} catch (CSSException ex) {
			return null;
		}
		File best = null;
		VersionObj bestVersion = null;
		for (File file : files) {
			String name = file.getName();
			// The prefix includes the infix, so name "A" does not pick up files of "AB".
			if (!file.isFile() || !name.startsWith(prefix)) {
				continue;
			}
			String rest = name.substring(prefix.length());
			Matcher matcher = VersionObj.VERSION_PATTERN.matcher(rest);
			if (!matcher.lookingAt()) {
				continue;
			}
			String version = matcher.group();
			String after = rest.substring(matcher.end());
			// Only the text right after the version is checked, not the extension, so
			// "A_metadata-R1.32.0.xml.old" is still accepted.
			if (!(after.length() == 0 || after.startsWith("."))) {
				continue;
			}
			// The match is on the text, so a file named with "R1.32.0" does not satisfy a request
			// for "1.32.0". An exact match returns at once, whatever candidates were seen before.
			if (version.equals(m_version)) {
				return file.getAbsolutePath();
			}
			try {
				VersionObj candidate = new VersionObj(version);
				// The strict > keeps the first of equally ranked candidates. listFiles order is
				// not specified, so ties can resolve either way.
				if (candidate.getVersionData().getReleaseVersion() == requested.getVersionData().getReleaseVersion()
						&& (bestVersion == null || candidate.getVersionData().compareTo(bestVersion.getVersionData()) > 0)) {
					best = file;
					bestVersion = candidate;
				}
			} catch (CSSException ex) {
				LOG.warn("find - Skipping " + name);
			}
		}
		return best == null ? null : best.getAbsolutePath();
	}
}
