package css.core.appservices.mas;

import css.core.util.CSSException;
import css.core.util.CssLogger;
import css.core.util.Devices;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Metadata and service information of a device: the local metadata and service files, their
 * versions, the device name and hardware type.
 */
public class MasInfo {

	private static final CssLogger LOG = CssLogger.getCssLogger(MasInfo.class);
	/** Root attribute of the metadata file naming the device */
	public static final String METADATA_DEVICE_ATTRIBUTE = "device";

	private final String m_metadataFile;
	private final String m_serviceFile;
	private final String m_metadataVersion;
	private final String m_serviceVersion;
	private final String m_deviceName;
	private final String m_hwType;
	private final String m_cpVersion;
	private final VersionObj m_versionObj;
	private final VersionObj m_serviceVersionObj;

	/**
	 * Metadata information.
	 * @param metadataFile full path of the metadata file
	 * @param serviceFile full path of the service file, may be null
	 * @param metadataVersion metadata version, may be null
	 * @param deviceName device name
	 * @throws CSSException when the version is not a proper version string
	 */
	public MasInfo(String metadataFile, String serviceFile, String metadataVersion, String deviceName)
			throws CSSException {
		// Service version, hardware type and codeplug version stay null, so getServiceVersionObj
		// returns null.
		this(metadataFile, serviceFile, metadataVersion, null, null, null, deviceName);
	}

	/**
	 * Metadata and service information. The device name is read from the metadata file.
	 * @param metadataFile full path of the metadata file, may be null
	 * @param serviceFile full path of the service file
	 * @param metadataVersion metadata version, may be null
	 * @param serviceVersion service version, may be null
	 * @param hwType hardware type
	 * @param cpVersion codeplug version
	 * @throws CSSException when a version is not a proper version string
	 */
	public MasInfo(String metadataFile, String serviceFile, String metadataVersion, String serviceVersion,
			String hwType, String cpVersion) throws CSSException {
		// The device name is read before delegating. It is null when the path is null, names no
		// regular file, cannot be parsed or has no device attribute.
		this(metadataFile, serviceFile, metadataVersion, serviceVersion, hwType, cpVersion,
				readDeviceName(metadataFile));
	}

	/**
	 * All constructors end here. A non-null version is parsed at construction, so an improper
	 * version string fails now with CSSException rather than at first use.
	 */
	private MasInfo(String metadataFile, String serviceFile, String metadataVersion, String serviceVersion,
			String hwType, String cpVersion, String deviceName) throws CSSException {
		m_metadataFile = metadataFile;
		m_serviceFile = serviceFile;
		m_metadataVersion = metadataVersion;
		m_serviceVersion = serviceVersion;
		m_hwType = hwType;
		m_cpVersion = cpVersion;
		m_deviceName = deviceName;
		m_versionObj = metadataVersion == null ? null : new VersionObj(metadataVersion);
		m_serviceVersionObj = serviceVersion == null ? null : new VersionObj(serviceVersion);
	}

	public VersionObj getVersionObj() {
		return m_versionObj;
	}

	public VersionObj getServiceVersionObj() {
		return m_serviceVersionObj;
	}

	public String getMetadataFile() {
		return m_metadataFile;
	}

	public String getServiceFile() {
		return m_serviceFile;
	}

	public String getVersionString() {
		return m_metadataVersion;
	}

	public String getServiceVersionString() {
		return m_serviceVersion;
	}

	public String getCodeplugVersion() {
		return m_cpVersion;
	}

	public String getDeviceName() {
		return m_deviceName;
	}

	/**
	 * @return the device id of the device name; UNKNOWN for an unknown name, null without a name
	 */
	public Devices getDeviceId() {
		if (m_deviceName == null) {
			return null;
		}
		try {
			// The name is trimmed and must equal an enum constant exactly, case included. Any
			// other name makes valueOf throw IllegalArgumentException, which maps to UNKNOWN.
			return Devices.valueOf(m_deviceName.trim());
		} catch (IllegalArgumentException ex) {
			return Devices.UNKNOWN;
		}
	}

	public String getHWType() {
		return m_hwType;
	}

	/**
	 * Reads the device name from the root element of a metadata file.
	 * @param metadataFile full path, may be null
	 * @return device name, or null when the file cannot be read
	 */
	public static String readDeviceName(String metadataFile) {
		String deviceName = null;
		// isFile rejects missing paths and directories before any parsing is tried.
		if (metadataFile != null && new File(metadataFile).isFile()) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new File(metadataFile)).getDocumentElement();
				String value = root.getAttribute(METADATA_DEVICE_ATTRIBUTE);
				// DOM getAttribute returns an empty string for a missing attribute, so an absent
				// and an empty attribute both give null.
				if (value.length() > 0) {
					deviceName = value;
				}
			} catch (Exception ex) {
				LOG.warn("readDeviceName - Unable to read the device name from " + metadataFile + ": " + ex);
			}
		}
		return deviceName;
	}
}
