package css.core.appservices.fas.fai;

import css.core.util.CSSException;

/**
 * An archive of a device configuration: the metadata it was made with, the parameter file and the
 * optional security parameter file.
 */
public interface ArchivingInterface {

	/** Entry name of the security parameter file inside the archive (the name of CSS_SECURITYPARAMFILE_LINK). */
	String SECURITY_PARAM_FILE = "security_param.xml";

	/**
	 * Sets the archive path for the following reads.
	 * @param archivePath full path of the archive
	 */
	void open(String archivePath);

	/**
	 * @return the archive type (file extension)
	 */
	String getArchiveType();

	/**
	 * Extracts the metadata entry matching a pattern.
	 * @param metadataFileInfo regular expression of the entry name
	 * @param fastPath destination folder
	 * @throws CSSException when no entry could be extracted
	 */
	void getArchivedMetadata(String metadataFileInfo, String fastPath) throws CSSException;

	/**
	 * Extracts the parameter file.
	 * @return false when the archive has none
	 * @throws CSSException when it exists but cannot be extracted
	 */
	boolean getArchivedParamFile() throws CSSException;

	/**
	 * Extracts the security parameter file.
	 * @return false when it cannot be extracted
	 */
	boolean getSecurityParamFile();

	/**
	 * Writes the archive.
	 * @param archivePath full path of the archive
	 * @throws CSSException when it cannot be written
	 */
	void save(String archivePath) throws CSSException;
}
