package css.core.appservices.mas;

import css.core.appservices.fas.ArchivingServices;
import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.io.DiskCache;
import css.core.util.CSSException;
import css.core.util.CSSUtilities;
import css.core.util.CssLogger;
import css.core.util.Devices;

import java.util.regex.Matcher;

import pnm.util.path.PathConstants;

/**
 * This class is used support the acquisition of metadata by the software. This
 * can come from an archive file, CPS, or from a device.
 */
public class MetadataAcquisitionService {

	private static final CssLogger LOG = CssLogger.getCssLogger(MetadataAcquisitionService.class);
	/** metadata file name like pattern	*/
	private static final String METADATA = "metadata";
	/** Variable that contains device type and service version information	*/
	private static MasInfo metadataAndServiceInfo = null;
	/** Mai configuration interface object	*/
	private static MaiConfigurationFile maiCfg = null;
	
	/**
	 * Calls the proper verifyMetadata for the currently enabled SDS device or CPS
	 * @throws CSSException exception.
	 */
	public static void verifyMetadata() throws CSSException
	{
		MetadataAcquisitionInterface interfaceSelected = DeviceInterfaceFactory.getCurrentMetadataAcquisitionObject();
		interfaceSelected.verifyMetadata();
	}
		
	/**
	 * Calls the proper getMetadata for the currently enabled CPS
	 * @return metadata and service version information.
	 * @throws CSSException exception.
	 */
	public static MasInfo getMetadata() throws CSSException		
	{
		MetadataAcquisitionInterface interfaceSelected = DeviceInterfaceFactory.getCurrentMetadataAcquisitionObject();
		metadataAndServiceInfo = interfaceSelected.getMetadata();
		// This assignment replaces the result of getMetadata, so only the info returned by
		// getService is kept and published.
		metadataAndServiceInfo = interfaceSelected.getService();
		setAppHardwareProperty();
		return metadataAndServiceInfo;
	}
	
	/**
	 * Gets metadata from codeplug and cache (if needed).
	 * @return metadata and service version information.
	 * @throws CSSException exception.
	 */
	public static MasInfo getMetadataFromArchive() throws CSSException 
	{
		String deviceName = ArchivingServices.getDeviceType();
		String version = ArchivingServices.getMetadataVersion();

		//invalid metadata version
		if(new VersionObj(version).isCoreGreaterThan(PathConstants.CSS_VERSION_VARIABLE.toString()))
			throw new CSSException("incompatible_metadata_version");		

		maiCfg = new MaiConfigurationFile(deviceName);

		//try get metadata from Cache
		metadataAndServiceInfo = getMetadataFromCache(deviceName, version);
		if(metadataAndServiceInfo == null) 
		{
			LOG.warn("Unable to get metadata/service version from Cache. Tries to load it from codeplug");
			// if metadata file doesn't exist in cache read it from codeplug
			// initiate the serach mask
			String searchPattern = ".*" + maiCfg.getInternalDeviceName() + "[-|_]" + METADATA + "-" + version + ".*";
			//try openning metadata from codeplug to cache
			ArchivingServices.getArchivedMetadata(searchPattern, PathConstants.CSS_METADATA_CHAIN.toString());

			// Second cache lookup after extracting from the codeplug. A second miss is fatal.
			metadataAndServiceInfo = getMetadataFromCache(ArchivingServices.getDeviceType(), version);
			if(metadataAndServiceInfo == null) 
				throw new CSSException("unable_to_find_metadata_in_cache");
		}

		return metadataAndServiceInfo;
	}

	/**
	 * Gets metadata from cache.
	 * @param deviceName			-	device name
	 * @param metadataVersion		-	metadata version
	 * @return	metadata and service version information
	 * @throws CSSException exception.
	 */
	public static MasInfo getMetadataFromCache(String deviceName, String metadataVersion)
	throws CSSException 
	{

		String metadataFile;
		// An invalid version string is rejected before the device name is resolved.
		if (!VersionObj.isProperVersion(metadataVersion))
		{
			throw new CSSException(true, "input_metadata_version_is_an_invalid_version_string");
		}
		String  deviceInternalName = new MaiConfigurationFile(deviceName).getInternalDeviceName();

		if (deviceInternalName == null)
		{
			throw new CSSException(true, "unable_to_get_metadata_because_of_invalid_device_name");
		}

		// get metadata file correspond to device name and version
		DiskCache dc = new DiskCache(deviceInternalName, metadataVersion);		
		metadataFile = dc.getMetadataFile();

		if (metadataFile != null)
		{				
			// The version is taken from the cached file name, not from the requested version, so
			// it may differ when the cache returns another file.
			metadataAndServiceInfo = new MasInfo(metadataFile, null, getVersionFromFileName(metadataFile), deviceName);
			return metadataAndServiceInfo;
		}
		return null;
	}

	public static MasInfo getServiceFromCacheUsingHardwareType(String deviceName, String serviceVersion, String hwType, String cpVersion)
			throws CSSException { 
		String serviceFile;
		if (!VersionObj.isProperVersion(serviceVersion))
		{
			throw new CSSException(true, "input_service_version_is_an_invalid_version_string");
		}
		
		if (deviceName == null)
		{
			throw new CSSException(true, "unable_to_get_service_because_of_invalid_device_name");
		}
		
		// get service file correspond to device name and version
		DiskCache dc = new DiskCache(deviceName, serviceVersion);		
		serviceFile = dc.getServiceFile();
			
		if (serviceFile != null)
		{
			String lServiceVersion = getVersionFromFileName(serviceFile);
			
			// Metadata file and version come from the info loaded earlier, so this call must
			// follow a metadata load. Otherwise both are null.
			metadataAndServiceInfo = new MasInfo(getMetadataFilename(), serviceFile,
					   getMetadataVersion(), lServiceVersion, hwType, cpVersion);
			return metadataAndServiceInfo;
		}
		return null;
	}
	
	/**
	 * Call the initialize service method.
	 * @return boolean
	 * @throws CSSException exception.
	 */
	public static boolean initializeService() throws CSSException {
		boolean status =false;

		try 
		{
			// The service is fetched lazily, only when no service file is loaded yet.
			if(getServiceFilename() == null) {
				metadataAndServiceInfo = DeviceInterfaceFactory.getCurrentMetadataAcquisitionObject().getService();
			}
			status = CSSUtilities.initializeService(getServiceFilename());
		}
		catch (CSSException ex) {
			LOG.error("initializeService - Exception caught while initializing services", ex);	 
			status = false;
		}
		return status;
	}
	
	/**
	 * Compare device name from metadata, service, codeplug, or currently connected device.
	 * @throws CSSException
	 */
	public static void compareDevices() throws CSSException 
	{
		// get the codeplug, or SDS device, or current device based on currently requested operation from CSSUtilities
		String deviceName = null, currentDeviceName = null;
		if (CSSUtilities.getCurrentlySelectedOperation().equalsIgnoreCase("write configuration to device"))
		{
			deviceName = getDeviceName();
			currentDeviceName = DeviceInterfaceFactory.getCurrentDeviceName();
		}		
		else if (CSSUtilities.getCurrentlySelectedOperation().equalsIgnoreCase("open"))
		{
			deviceName = getDeviceName();
			currentDeviceName = ArchivingServices.getDeviceType();
		} else {
			deviceName = getDeviceName();
			currentDeviceName = DeviceInterfaceFactory.getCurrentDeviceName();			
		}

		if ( metadataAndServiceInfo == null )
		{
			throw new MetadataMismatchException(false, "no_metadata_is_currently_loaded");
		}
		
		if (currentDeviceName != null && currentDeviceName.endsWith(" gen2")) {
			// A trailing " gen2" is stripped from both names, so "X gen2" and "X" count as the
			// same device type.
			currentDeviceName = currentDeviceName.substring(0, currentDeviceName.length() - " gen2".length());
		}
		if (deviceName != null && deviceName.endsWith(" gen2")) {
			deviceName = deviceName.substring(0, deviceName.length() - " gen2".length());
		}
		
		// A null name on either side counts as a mismatch, as does any difference ignoring case.
		if (currentDeviceName == null || deviceName == null || !currentDeviceName.equalsIgnoreCase(deviceName))
		{
			LOG.info("Mismatch between device types." + " Loaded metadata for: " + deviceName + ", connected to: " + currentDeviceName);
			throw new MetadataMismatchException(false, "device_metadata_version_is_not_compatible_with_loaded_metadata");
		}
	}
	
	/**
	 * Compares versions between the metadata, service, or codeplug and the currently connected device.
	 * @param loadedVersionObj	- version of loaded metadata
	 * @param deviceVersionObj	- version of connected device
	 * @throws CSSException exception.
	 * @throws MetadataMismatchException exception.
	 * @throws MetadataUpgradeRequiredException exception.
	 */
	public static void compareVersions(VersionObj loadedVersionObj, VersionObj deviceVersionObj)
	throws CSSException, MetadataMismatchException, MetadataUpgradeRequiredException 
	{
		// A device version newer than the loaded one requires an upgrade. This is checked before
		// the release comparison, so that outcome takes priority.
		if (deviceVersionObj.getVersionData().compareTo(loadedVersionObj.getVersionData()) == 1) {
			throw new MetadataUpgradeRequiredException("device_metadata_minor_version_is_newer_than_current_loaded_metadata");
		}
		// Loaded and device release versions must be equal. Any other difference is reported as
		// incompatible.
		if (loadedVersionObj.getVersionData().getReleaseVersion() != deviceVersionObj.getVersionData().getReleaseVersion()) 
		{
			throw new MetadataMismatchException("device_metadata_version_is_not_compatible_with_loaded_metadata");
		}
	}
	
	/**
	 * Return the internal device name for the loaded metadata file.
	 */
	public static String getInternalDeviceName() {
	    String internalDeviceName = null;
	    if( (getDeviceName() != null)) {
	    	internalDeviceName = new MaiConfigurationFile(getDeviceName()).getInternalDeviceName();
	    }
	    return internalDeviceName;
	}
	
	/**
	 * Return the verion obj of loaded metadatafile.
	 */
	public static VersionObj getVersionObj() {
		VersionObj versionObj = null;
		if( metadataAndServiceInfo != null ) versionObj = metadataAndServiceInfo.getVersionObj();
		return versionObj;
	}
	
	/**
	 * Return the verion obj of loaded service file.
	 */
	public static VersionObj getServiceVersionObj() {
		VersionObj serviceVersionObj = null;
		if(metadataAndServiceInfo!= null ) serviceVersionObj = metadataAndServiceInfo.getServiceVersionObj();
		return serviceVersionObj;
	}
	
	/**
	 * Return the full path of loaded metadata file.
	 */
	public static String getMetadataFilename() {
		String metadataFilename = null;
		if( metadataAndServiceInfo!=null ) metadataFilename = metadataAndServiceInfo.getMetadataFile();
		return metadataFilename;		
	}
	
	/**
	 * Return the full path of loaded service file.
	 */
	public static String getServiceFilename() {
		String serviceFilename = null;
		if( metadataAndServiceInfo!= null ) serviceFilename = metadataAndServiceInfo.getServiceFile();
		return serviceFilename;
	}

	/**
	 * Return the metadata version.
	 */
	public static String getMetadataVersion() {
		String metadataVersion = null;
		if( metadataAndServiceInfo!=null ) metadataVersion = metadataAndServiceInfo.getVersionString();
		return metadataVersion;		
	}

	/**
	 * Return the service version.
	 */
	public static String getServiceVersion() {
		String serviceVersion = null;
		if( metadataAndServiceInfo!=null ) serviceVersion = metadataAndServiceInfo.getServiceVersionString();
		return serviceVersion;		
	}
	
	/**
	 * Return the codeplug version.
	 */
	public static String getCodeplugVersion() {
		String cpVersion = null;
		if( metadataAndServiceInfo!=null ) cpVersion = metadataAndServiceInfo.getCodeplugVersion();
		return cpVersion;		
	}
	
	/**
	 * Returns the device type.
	 */
	public static String getDeviceName() {
		String deviceName = null;
		if( metadataAndServiceInfo!=null ) deviceName = metadataAndServiceInfo.getDeviceName();
		return deviceName;
	}
	
	/**
	 * Returns the device id.
	 */
	public static Devices getDeviceId() {
		Devices deviceId = null;
		if( metadataAndServiceInfo!=null ) deviceId = metadataAndServiceInfo.getDeviceId();
		return deviceId;
	}
	
	/**
	 * This will extract a version string from a file name.
	 * @param fileName - name of file
	 * @return Version string if found, null otherwise.
	 */
	private static String getVersionFromFileName(String fileName) 
	{
		String versionString = null;
		Matcher matcher = VersionObj.VERSION_PATTERN.matcher(fileName);
		// Only the first match of the version pattern is used. Returns null when there is none.
		if (matcher.find()) {
			versionString = fileName.substring(matcher.start(), matcher.end());
		}
		return versionString;
	}
	
	public static void clearMetadata() {
		metadataAndServiceInfo = null;
	}
	
	public static String getHardwareType() {
		String hwType = null;
		if (metadataAndServiceInfo != null)
			hwType = metadataAndServiceInfo.getHWType();
		return hwType;
	}
	
	/**
	 * Sets Device Hardware parameter.
	 * Sets the system property css.core.deviceandhwtype to a value like "XXX On YYY"
	 * (device name on hardware type), the device name alone, or UNKNOWN.
	 */
	private static String setAppHardwareProperty()
	{
		String prop = null;
		String devicetype=getDeviceName();
		String currentHW=getHardwareType();
		// A null or "UNKNOWN" device name always gives "UNKNOWN". The hardware type is appended
		// only when both values are known.
		if (currentHW==null || currentHW.equalsIgnoreCase("UNKNOWN"))
		{
			if( devicetype == null || devicetype.equalsIgnoreCase("UNKNOWN")){
				prop= "UNKNOWN";
				System.setProperty("css.core.deviceandhwtype",prop); 
			}else{ 
				prop= devicetype;
				System.setProperty("css.core.deviceandhwtype",prop); 
			}
		}
		else 
		{
			if( devicetype == null || devicetype.equalsIgnoreCase("UNKNOWN")){
				prop= "UNKNOWN";
				System.setProperty("css.core.deviceandhwtype",prop); 		
			}else{
				prop= devicetype+" On "+currentHW;
				System.setProperty("css.core.deviceandhwtype",prop); 
			}
		}
		
		return prop;
	}
	
	public static boolean isDeviceSecurityParamsCapable() {
		boolean capable = true;
		String propName = "css.core.deviceandhwtype";
		String lDefValue = "UNKNOWN";
		
		// The GSLC2 check reads the property written by setAppHardwareProperty, so it relies on
		// getMetadata having run first. Otherwise the check sees "UNKNOWN".
		if(Devices.isGSLC2Application(System.getProperty(propName, lDefValue)) == true) {
			capable = false;
		} else {
			String mdVer = getMetadataVersion();	
			if (null != mdVer) {
				// Takes the digits between the first character and the first dot, e.g. "R12.01"
				// gives 12. A version with no dot or a non-numeric major makes this throw.
				int major = Integer.parseInt(mdVer.substring(1, mdVer.indexOf(".")));
				// Support from 12 onwards
				if(major > 11) {
					if(Devices.isIscPlatform(getDeviceName()) && (null != getHardwareType()) && Devices.isIscPlatform(getHardwareType())) {
						capable = false;
					}
				} else {
					capable = false;
				}
			} else {
				LOG.error("isDeviceSecurityParamsCapable - Metadata version was not read.");
				capable = false;
			}		
		}
		return capable;	 
	}	
}
