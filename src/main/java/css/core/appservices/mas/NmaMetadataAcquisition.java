package css.core.appservices.mas;

import css.core.appservices.cs.ConnectionService;
import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.deviceifcfactory.RecipeFileManager;
import css.core.io.DiskCache;
import css.core.protocol.ProtocolListener;
import css.core.protocol.ftp.FtpCommonSession;
import css.core.protocol.ftp.FtpOperation;
import css.core.protocol.ftp.FtpProtocolListener;
import css.core.service.CmdHandler;
import css.core.service.CmdHandlerRules;
import css.core.service.DataObject;
import css.core.service.ProtocolMultiplexer;
import css.core.util.CSSException;
import css.core.util.CssConstants;
import css.core.util.CssLogger;
import css.core.util.VersionInfo;

import java.util.StringTokenizer;

import pnm.util.path.PathConstants;

/**
 * Reads device version info and cssParms, fetches metadata, service jars and the DTD from the
 * device over FTP/SFTP, and caches metadata and service by version.
 */
public class NmaMetadataAcquisition extends Object implements MetadataAcquisitionInterface, CssConstants {

	private final int FTP_PUT_REQUEST_KEY = 101;
	private final int FTP_GET_REQUEST_KEY = 102;
	private final int FTP_OPEN_SESSION_KEY = 103;
	private final int FTP_CLOSE_SESSION_KEY = 104;
	private final String DEFAULT_DTD_FILENAME = "status_file.dtd";
	private static final CssLogger LOG = CssLogger.getCssLogger(NmaMetadataAcquisition.class);

	protected MasInfo masInfo = null;

	protected VersionInfo newVersionInfo = null;
	protected static String newDeviceName = null;
	protected static String newMetadataVersion = null;
	protected static String newServiceVersion = null;

	protected String newVersionData = null;
	protected String newDevMetadataFilePath = null;
	protected String newDevServiceFilePath = null;
	protected String newDTDFilePath = null;
	protected String newInternalDeviceName = null;
	protected String newHwVersion = null;

	/**
	 * Each row is a request key, its parameter names, their types and a trailing number; the open
	 * and close rows take no parameters, so their name and type columns are null.
	 */
	private Object[][] ftpRulesTable = {
			{
					new Integer(FTP_PUT_REQUEST_KEY),
					new String[] { "source", "destination" },
					new String[] { "String", "String" },
					new Integer(5) },
			{
					new Integer(FTP_GET_REQUEST_KEY),
					new String[] { "source", "destination" },
					new String[] { "String", "String" },
					new Integer(3) },
			{
					new Integer(FTP_OPEN_SESSION_KEY),
					null,
					null,
					new Integer(1) },
			{
					new Integer(FTP_CLOSE_SESSION_KEY),
					null,
					null,
					new Integer(2) }
	};

	private CmdHandler cmdHandler = null;

	/**
	 * CTOR
	 **/
	public NmaMetadataAcquisition() {
		CmdHandlerRules ftpSessionRules = new CmdHandlerRules(ftpRulesTable);
		cmdHandler = new CmdHandler(ftpSessionRules, "Metadata Acquisition",
				ProtocolMultiplexer.getCoreProtocolMultiplexer());
	}

	/**
	 * Compares the device metadata version with the loaded metadata version.
	 * If the comparison raises no error, a CPCompatibleException is thrown.
	 * 
	 * @throws CSSException
	 *           if there is an error or the versions do not correlate.
	 * @see MetadataAcquisitionInterface#verifyMetadata()
	 */
	@Override
	public void verifyMetadata() throws CSSException {
		// Get Version Info from the device.
		VersionObj currentDeviceVersion = getDeviceMetadataVersion();
		MetadataAcquisitionService
				.compareDevices();
		VersionObj loadedVersion = MetadataAcquisitionService
				.getVersionObj();
		MetadataAcquisitionService
				.compareVersions(
						loadedVersion,
						currentDeviceVersion);

		// Reaching here means compareDevices and compareVersions raised no error, so "compatible"
		// is reported by throwing; callers must catch CPCompatibleException as the success
		// outcome.
		throw new CPCompatibleException(
				"Device metadata version is compatible with loaded metadata.");
	}

	/**
	 * Utility that can be used to obtain current device metadata version.
	 *
	 * @return VersionObj - New version object
	 */
	public VersionObj getDeviceMetadataVersion() throws CSSException {
		try {
			initializeVersionInfo();
			// newMetadataVersion is static, so this value is shared by every instance and is
			// overwritten by whichever instance last called initializeVersionInfo.
			return new VersionObj(newMetadataVersion);
		} catch (Exception ex) {
			LOG.error("getDeviceMetadataVersion - Unable to get metadata version from device", ex);
			// The cause is logged here; the thrown exception carries only the message key.
			throw new CSSException("unable_to_get_metadata_version_from_device");
		}
	}

	/**
	 * Reads the version information from the device and stores its metadata information.
	 */
	protected void initializeVersionInfo() throws CSSException {
		newVersionInfo = new VersionInfo();
		// Any nonzero status from updateVersionInfo means the version MIB could not be read, and
		// no fields are changed.
		if (newVersionInfo.updateVersionInfo() != 0) {
			throw new CSSException("unable_to_get_version_info_mib_from_device");
		}

		// Retrieve the cssParms string from the recipe
		RecipeFileManager recipeManager = new RecipeFileManager();

		String internalConnectorIdentifier = DeviceInterfaceFactory.getCurrentDeviceName();
		// Only the first extra parameter for the Ethernet connection interface is used as the
		// cssParms string.
		String cssParms = recipeManager.getExtraParams(internalConnectorIdentifier, "EthernetConnectionInterface")
				.get(0);

		try {
			newVersionInfo.updateCssParams(cssParms);
			newMetadataVersion = newVersionInfo.getCurrentMetadataVersion();
			newDevMetadataFilePath = newVersionInfo.getCurrentMetadataFilePath();
			newServiceVersion = newVersionInfo.getCurrentServiceVersion();
			newDevServiceFilePath = newVersionInfo.getCurrentServiceFilePath();
			newDTDFilePath = newVersionInfo.getCurrentDTDFilePath();
			// The fields above are assigned in order, so a failure partway leaves earlier fields
			// with new values and later ones with old values.
			newDeviceName = DeviceInterfaceFactory.getCurrentDeviceName();
		} catch (Exception ex) {
			LOG.error("initializeVersionInfo - Exception occured in VersionInfo.updateCssParams()", ex);
			throw new CSSException(true, true, "unable_to_determine_device_metadata_information");
		}
	} // end initializeVersionInfo


	/**
	 * @see MetadataAcquisitionInterface#getMetadata()
	 */
	@Override
	public MasInfo getMetadata() throws CSSException {

		String deviceName = null;
		MasInfo tempMasInfo = null;
		// Throws before any download when the device's core version is greater than the core
		// version the station supports.
		String metaVersion = verifyAndGetMetadataVersion(PathConstants.CSS_VERSION_VARIABLE.toString());
		deviceName = DeviceInterfaceFactory.getCurrentDeviceName();
		MaiConfigurationFile mcFile = new MaiConfigurationFile(deviceName,
				getDeviceHWType());
		newHwVersion = mcFile.getHWType();
		String serialName = mcFile.getInternalDeviceName();

		// The serial name forms part of the disk-cache file name, so an empty or null name stops
		// the method before the cache lookup or download.
		if ((serialName == null) || (serialName.equals(""))) {
			throw new CSSException(true, "unable_to_get_service_or_device_because_of_invalid_device_serial_name");
		}
		tempMasInfo = MetadataAcquisitionService.getMetadataFromCache(deviceName, metaVersion);
		masInfo = tempMasInfo;

		if (tempMasInfo != null) {
			// Even though we found it on disk cache,
			// lets check if it is updated from device.
			String verString = tempMasInfo.getVersionObj().toString();

			// If the device version is greater, download it again
			if ((new VersionObj(metaVersion)).isGreaterThan(verString)) {
				tempMasInfo = null;
			}
		}

		if (tempMasInfo == null) {
			// After the download, the cache is read again; if that second lookup still misses,
			// null is returned rather than an exception thrown.
			downloadDeviceFile(getDeviceMetadataFilePathData(), DiskCache.createMetadataName(serialName, metaVersion));
			tempMasInfo = MetadataAcquisitionService.getMetadataFromCache(deviceName, metaVersion);
			masInfo = tempMasInfo;
		}
		return masInfo;
	} // end getMetadata

	/**
	 * Diffrent MAS service may contain either all or part of the CS,IS or OF metadata.
	 */
	@Override
	public MasInfo getService() throws CSSException {

		String deviceName = null;
		MasInfo tempMasInfo = null;
		String serviceName = null;
		String serviceVersion = verifyAndGetServiceVersion(PathConstants.CSS_VERSION_VARIABLE.toString());
		deviceName = DeviceInterfaceFactory.getCurrentDeviceName();
		MaiConfigurationFile mcFile = new MaiConfigurationFile(deviceName, getDeviceHWType());
		serviceName = mcFile.getInternalServiceName();
		// When there is no internal service name, the internal device name is used instead.
		if (serviceName == null || serviceName.equals(""))
			serviceName = mcFile.getInternalDeviceName();

		//Check if the service was loaded into cache as part of metadata version.
		if (serviceName != null) {
			tempMasInfo = MetadataAcquisitionService.getServiceFromCacheUsingHardwareType(
					serviceName, serviceVersion, deviceName, mcFile.getHWType());

			if (tempMasInfo != null) {
				// Even though we found it on disk cache,
				// lets check if it is updated from device.
				String verString = tempMasInfo.getServiceVersionObj().toString();

				// If the device version is greater, download it again
				if ((new VersionObj(serviceVersion)).isGreaterThan(verString))
					tempMasInfo = null;
			}
			masInfo = tempMasInfo;
		}

		if (tempMasInfo == null) {
			//not in memory so download from device
			downloadDeviceFile(
					getDeviceServiceFilePathData(),
					DiskCache.createServiceJarName(serviceName, getServiceVersion()));
			tempMasInfo = MetadataAcquisitionService.getServiceFromCacheUsingHardwareType(
					serviceName, getServiceVersion(), deviceName, mcFile.getHWType());
			//if did not load from cache
			if (tempMasInfo == null) {
				// Unlike getMetadata, a cache miss after the download is an error here.
				throw new CSSException("unable_to_download_metadata_from_device");
			}
			masInfo = tempMasInfo;
		}
		return masInfo;
	} // end getService()

	private String verifyAndGetServiceVersion(String coreVersion) throws CSSException {
		return verifyAndGetDeviceVersion(coreVersion, getServiceVersion());
	}

	private String verifyAndGetMetadataVersion(String coreVersion) throws CSSException {
		return verifyAndGetDeviceVersion(coreVersion, getMetadataVersion());
	}

	private String verifyAndGetDeviceVersion(String coreVersion, String deviceVersion) throws CSSException {
		// Only the core components are compared. For example, device "R1.32.0" has core 32 and is
		// rejected against a core version of "R1.31.0", which has core 31.
		if (new VersionObj(deviceVersion).isCoreGreaterThan(coreVersion)) {
			throw new CSSException("incompatible_metadata_version");
		}
		return deviceVersion;
	}

	/**
	 * Returns an empty hardware type by default; subclasses can override it to select a
	 * hardware-specific configuration and service cache entry.
	 */
	protected String getDeviceHWType() {
		return "";
	}

	/**
	 * Downloads the DTD file stored in the device and returns its local path.
	 *
	 * @see MetadataAcquisitionInterface#getDTDFile()
	 */
	@Override
	public String getDTDFile() throws CSSException {
		String dtdFilePathInTheDevice = getDTDFilePathData();
		String dtdFileName = null;
		String currentFileName = null;
		StringTokenizer dtdPathTokens = new StringTokenizer(dtdFilePathInTheDevice, "/");
		while (dtdPathTokens.hasMoreTokens()) {
			currentFileName = dtdPathTokens.nextToken();
			// The last path segment ending in .dtd or .bin wins. For example, "/a/x.dtd/y.bin"
			// gives "y.bin".
			if (currentFileName.endsWith(".dtd") || currentFileName.endsWith(".bin")) {
				dtdFileName = currentFileName;
			}
		}

		// If the DTD file name has NOT been determined, use default DTD file name
		if (null == dtdFileName) {
			dtdFileName = DEFAULT_DTD_FILENAME;
		}

		// Create the full path of the downloaded DTD
		String dtdFilePathInTheStation = PathConstants.CSS_TEMPDIR_CHAIN.toString() + dtdFileName;

		// The full device path is downloaded, not just the matched name, and any download failure
		// is reported as a DTD error.
		try {
			downloadDeviceFile(dtdFilePathInTheDevice, dtdFilePathInTheStation);
		} catch (Exception ex1) {
			LOG.error("getDTDFile - Unable to download DTD file from device", ex1);
			throw new CSSException("unable_to_download_dtd_file_from_device");
		}
		return dtdFilePathInTheStation;
	} // end getDTDFile


	/**
	 * This method downloads a file from the device to the given path.
	 *
	 * @param sourceFilePath
	 *          Path of the file which is to be downloaded from the device.
	 * @param destinationFilePath
	 *          Path of the file where downloaded contents are to be written.
	 */
	protected void downloadDeviceFile(String sourceFilePath, String destinationFilePath) throws CSSException {

		DataObject reqResultObject = null;
		Object[] params = null;

		// The listener needs the version info, device name and hardware type before the session is
		// opened; these come from the last initializeVersionInfo and getMetadata calls.
		prepareProtocolListener();

		// Open FTP/SFTP connection to the device
		cmdHandler.processSyncRequest(FTP_OPEN_SESSION_KEY);

		// Download the file.
		// Set FTP type to binary
		FtpCommonSession.setTransferType("I");

		params = new Object[] { sourceFilePath, destinationFilePath };
		reqResultObject = cmdHandler.processSyncRequest(FTP_GET_REQUEST_KEY, params);

		// Close FTP/SFTP connection with the device
		cmdHandler.processSyncRequest(FTP_CLOSE_SESSION_KEY);

		// Any nonzero error is fatal. The message key names SFTP or FTP when the session type is
		// known, and falls back to a generic key otherwise.
		if (reqResultObject.getError() != 0) {
			String errorMessageCode = "unable_to_download_file_from_device";
			FtpOperation.FtpType sessionType = ProtocolMultiplexer.getFTPSessionType();
			if (sessionType == FtpOperation.FtpType.SFTP) {
				LOG.warn("Returned Secure FTP operation status = " + reqResultObject.getError());
				errorMessageCode = "sftp_unable_to_download_file_from_device";
			}
			if (sessionType == FtpOperation.FtpType.FTP) {
				LOG.warn("Returned Clear FTP operation status = " + reqResultObject.getError());
				errorMessageCode = "ftp_unable_to_download_file_from_device";
			}
			throw new CSSException(errorMessageCode);
		}
	} // end downloadDeviceFile

	protected String getInternalDeviceName() {
		return newInternalDeviceName;
	}

	protected String getMetadataVersion() {
		return newMetadataVersion;
	}

	protected String getDeviceMetadataFilePathData() {
		return newDevMetadataFilePath;
	}

	protected String getDeviceServiceFilePathData() {
		return newDevServiceFilePath;
	}

	private String getDTDFilePathData() {
		return newDTDFilePath;
	}

	protected String getServiceVersion() {
		return newServiceVersion;
	}

	private void prepareProtocolListener() {
		ProtocolListener listener = ConnectionService.getProtocolListener();

		if (listener instanceof FtpProtocolListener) {
			listener.setVersionInfoObject(newVersionInfo);
			listener.setDeviceName(newDeviceName);
			listener.setHwVersion(newHwVersion);
		} else {
			// A listener of any other type is logged but not configured, and the download
			// continues.
			LOG.error("prepareProtocolListener - Wrong instance of ProtocolListener class");
		}
	} // end prepareProtocolListener()

} // end class NmaMetadataAcquisition
