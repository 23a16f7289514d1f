package css.core.appservices.mas;

import css.core.util.CSSException;

/**
 * A source of metadata, service files and the status DTD for the currently connected device.
 */
public interface MetadataAcquisitionInterface {

	/**
	 * Compares the device metadata version with the loaded metadata. A compatible device is
	 * reported by throwing CPCompatibleException.
	 * @throws CSSException on error, mismatch or when an upgrade is required.
	 */
	void verifyMetadata() throws CSSException;

	/**
	 * Gets the device's metadata, from the disk cache or from the device.
	 * @return metadata information
	 * @throws CSSException exception.
	 */
	MasInfo getMetadata() throws CSSException;

	/**
	 * Gets the device's service file, from the disk cache or from the device.
	 * @return metadata and service information
	 * @throws CSSException exception.
	 */
	MasInfo getService() throws CSSException;

	/**
	 * Downloads the status DTD file of the device.
	 * @return local path of the DTD file
	 * @throws CSSException exception.
	 */
	String getDTDFile() throws CSSException;

	/**
	 * Reads the metadata version of the connected device.
	 * @return the device's metadata version
	 * @throws CSSException exception.
	 */
	VersionObj getDeviceMetadataVersion() throws CSSException;
}
