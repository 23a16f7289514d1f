package css.core.appservices.fas;

import css.core.appservices.BundleResource;
import css.core.appservices.fas.fai.CplArchive;
import css.core.appservices.mas.MasInfo;
import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.util.CSSException;
import css.core.util.CSSUtilities;
import css.core.util.CssLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import pnm.config.configwindow.XField;
import pnm.util.path.PathConstants;

/**
 * The current configuration archive (a CplArchive) and its properties: the device type and
 * metadata version it was made with. Saving writes the properties and the parameter file (the
 * configuration field values) to the temp folder and zips them with the cached metadata; opening
 * reads them back and loads the archive's metadata (cache first, else extracted from the archive).
 */
public class ArchivingServices {

	private static final CssLogger LOG = CssLogger.getCssLogger(ArchivingServices.class);

	/** Name of the archive properties file, in the temp folder and in the archive */
	public static final String PROPERTIES_ENTRY = "archive.properties";
	/** Archive property: device type */
	public static final String PROP_DEVICE_TYPE = "deviceType";
	/** Archive property: metadata version */
	public static final String PROP_METADATA_VERSION = "metadataVersion";
	/** Operation selected while an archive is opened */
	public static final String OPEN_OPERATION = "open";
	private static final String BAK = ".bak";

	/** Current archive */
	private static CplArchive c_archive = null;
	/** Path of the current archive */
	private static String c_archivePath = null;
	/** Properties of the current archive */
	private static Properties c_properties = new Properties();

	private ArchivingServices() {
	}

	/**
	 * @return device type of the current archive, or null
	 */
	public static synchronized String getDeviceType() {
		return c_properties.getProperty(PROP_DEVICE_TYPE);
	}

	/**
	 * @return metadata version of the current archive, or null
	 */
	public static synchronized String getMetadataVersion() {
		return c_properties.getProperty(PROP_METADATA_VERSION);
	}

	/**
	 * @return path of the current archive, or null
	 */
	public static synchronized String getArchivePath() {
		return c_archivePath;
	}

	/**
	 * Extracts the archived metadata matching a pattern from the current archive.
	 * @param searchPattern regular expression of the metadata entry
	 * @param destinationDir destination folder (the metadata cache)
	 * @throws CSSException when there is no archive or no such entry
	 */
	public static synchronized void getArchivedMetadata(String searchPattern, String destinationDir) throws CSSException {
		if (c_archive == null) {
			throw new CSSException("no_archive_is_open");
		}
		c_archive.getArchivedMetadata(searchPattern, destinationDir);
	}

	/**
	 * Moves the current archive file to "&lt;path&gt;.bak", an existing ".bak" to ".bak.bak".
	 * @return [0] the backup file, [1] the older backup or null when there was none
	 * @throws CSSException when there is no current archive or a file cannot be moved
	 */
	public static synchronized File[] createBackup() throws CSSException {
		if (c_archivePath == null) {
			throw new CSSException("no_archive_is_open");
		}
		File file = new File(c_archivePath);
		File bak = new File(c_archivePath + BAK);
		File older = null;
		if (bak.exists()) {
			older = new File(c_archivePath + BAK + BAK);
			// && binds before ||: an existing ".bak.bak" must be deleted, and then ".bak" must
			// move onto it. "x.cpl.bak" becomes "x.cpl.bak.bak".
			if (older.exists() && !older.delete() || !bak.renameTo(older)) {
				throw new CSSException("unable_to_create_backup_file");
			}
		}
		if (!file.renameTo(bak)) {
			// The older backup is moved back to ".bak", leaving the files as they were before the
			// call.
			if (older != null) {
				older.renameTo(bak);
			}
			throw new CSSException("unable_to_create_backup_file");
		}
		return new File[] { bak, older };
	}

	/**
	 * Saves the loaded metadata, the configuration field values and the security file (when
	 * present) into an archive; an existing archive is kept as "&lt;path&gt;.bak".
	 * @param archivePath full path of the archive
	 * @throws CSSException when no metadata is loaded, the target is read-only or writing fails
	 */
	public static synchronized void save(String archivePath) throws CSSException {
		LOG.enter("save", archivePath);
		String deviceName = MetadataAcquisitionService.getDeviceName();
		String version = MetadataAcquisitionService.getMetadataVersion();
		if (deviceName == null || version == null) {
			throw new CSSException("no_metadata_is_currently_loaded");
		}
		if (isReadOnly(new File(archivePath))) {
			throw new CSSException("unable_to_save_to_read_only_file");
		}
		Properties properties = new Properties();
		properties.setProperty(PROP_DEVICE_TYPE, deviceName);
		properties.setProperty(PROP_METADATA_VERSION, version);
		// Both files are written before any state changes, so a failed write leaves the current
		// archive untouched.
		store(properties, new File(getPropertiesFilePath()), "Configuration archive");
		store(fieldsToProperties(), new File(getParamFilePath()), "Configuration field values");

		// Must come before c_archive.save: CplArchive.save reads the device type and version back
		// through getDeviceType and getMetadataVersion.
		c_properties = properties;
		c_archivePath = archivePath;
		c_archive = new CplArchive();
		c_archive.save(archivePath);
		LOG.exit("save");
	}

	/**
	 * Opens an archive: reads its properties, loads its metadata (cache first, else from the
	 * archive), builds the configuration fields and sets their archived values.
	 * @param archivePath full path of the archive
	 * @throws CSSException when the archive or its metadata cannot be used
	 */
	public static synchronized void open(String archivePath) throws CSSException {
		LOG.enter("open", archivePath);
		CplArchive archive = new CplArchive();
		archive.open(archivePath);
		String tempDir = PathConstants.CSS_TEMPDIR_CHAIN.toString();
		// Pattern.quote makes the dot literal, so only "archive.properties" itself, or an entry
		// with that base name, matches.
		String propertiesFile = new BundleResource(archivePath).extract(Pattern.quote(PROPERTIES_ENTRY), tempDir);
		if (propertiesFile == null) {
			throw new CSSException("unable_to_read_archive_properties");
		}
		Properties properties = load(new File(propertiesFile));
		// The extracted copy has served its purpose once it is loaded.
		new File(propertiesFile).delete();

		// The new archive becomes current before its metadata is loaded, so calls made while
		// loading see it. Only a CSSException restores the previous archive, path and properties.
		CplArchive previousArchive = c_archive;
		String previousPath = c_archivePath;
		Properties previousProperties = c_properties;
		c_archive = archive;
		c_archivePath = archivePath;
		c_properties = properties;
		CSSUtilities.setCurrentlySelectedOperation(OPEN_OPERATION);
		try {
			MasInfo info = MetadataAcquisitionService.getMetadataFromArchive();
			CSSUtilities.loadConfigurationFields(info.getMetadataFile());
			if (archive.getArchivedParamFile()) {
				propertiesToFields(load(new File(getParamFilePath())));
			}
			if (!archive.getSecurityParamFile()) {
				LOG.info("open - The archive has no security parameter file");
			}
		} catch (CSSException ex) {
			c_archive = previousArchive;
			c_archivePath = previousPath;
			c_properties = previousProperties;
			throw ex;
		} finally {
			// Cleared after both success and failure.
			CSSUtilities.setCurrentlySelectedOperation(null);
		}
		LOG.exit("open");
	}

	/**
	 * @return local path of the archive properties file (temp folder)
	 */
	public static String getPropertiesFilePath() {
		// Concatenated without a separator. This is the same path as CplArchive's PROPERTIES_INFO,
		// which the save puts into the archive.
		return PathConstants.CSS_TEMPDIR_CHAIN.toString() + PROPERTIES_ENTRY;
	}

	/**
	 * @return local path of the parameter file (temp folder): a save archives it, an open
	 *         extracts it there
	 */
	public static String getParamFilePath() {
		return PathConstants.CSS_GLOBALPARAMFILE_LINK.toString();
	}

	/**
	 * A file is read-only when it exists and cannot be written or lacks its owner's write
	 * permission (so the check also holds for a privileged user).
	 * @param file the file
	 * @return whether it is read-only
	 */
	public static boolean isReadOnly(File file) {
		// A missing file counts as writable, so a new archive can be created.
		if (!file.exists()) {
			return false;
		}
		if (!file.canWrite()) {
			return true;
		}
		try {
			// Checked apart from canWrite because canWrite can be true for a privileged user even
			// without the owner's write bit. A file system without POSIX attributes, or a failed
			// read of them, counts as writable.
			return !Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
		} catch (UnsupportedOperationException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Parameter file contents: "window/field/row" = value for every configuration field.
	 */
	private static Properties fieldsToProperties() {
		Properties values = new Properties();
		List<XField> fields = CSSUtilities.getAllFields();
		for (XField field : fields) {
			// Fields without a value are left out and keep their current value when the archive is
			// opened.
			if (field.getCurrentValue() != null) {
				// Example entry: "Main/speed/0" = "100".
				values.setProperty(field.getWindowName() + "/" + field.getName() + "/" + field.getRow(), field.getCurrentValue());
			}
		}
		return values;
	}

	/**
	 * Sets the configuration fields from parameter file contents.
	 */
	private static void propertiesToFields(Properties values) {
		for (String key : values.stringPropertyNames()) {
			// A key with other than three parts, such as a name holding "/", is skipped. A row
			// that is not an integer is logged and skipped.
			String[] parts = key.split("/");
			if (parts.length != 3) {
				continue;
			}
			try {
				XField field = CSSUtilities.getField(parts[0], parts[1], Integer.parseInt(parts[2]));
				if (field != null) {
					CSSUtilities.setFieldCurrentValue(field, values.getProperty(key));
				}
			} catch (NumberFormatException ex) {
				LOG.warn("propertiesToFields - Skipping " + key);
			}
		}
	}

	private static void store(Properties properties, File file, String comment) throws CSSException {
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, comment);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			LOG.error("store - Unable to write " + file, ex);
			throw new CSSException("unable_to_save_archive_file");
		}
	}

	private static Properties load(File file) throws CSSException {
		Properties properties = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			LOG.error("load - Unable to read " + file, ex);
			throw new CSSException("unable_to_read_archive_file");
		}
		return properties;
	}
}
