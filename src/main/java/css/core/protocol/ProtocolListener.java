package css.core.protocol;

import css.core.util.VersionInfo;

/**
 * Listens to a protocol session with the device. Before a session is opened it is told which
 * device it talks to: the device's version information, name and hardware type.
 */
public interface ProtocolListener
{
	/**
	 * @param versionInfo
	 *          the version information last read from the device, or null
	 */
	void setVersionInfoObject(VersionInfo versionInfo);

	/**
	 * @param deviceName
	 *          the name of the connected device, or null
	 */
	void setDeviceName(String deviceName);

	/**
	 * @param hwVersion
	 *          the hardware type of the connected device, or null
	 */
	void setHwVersion(String hwVersion);
}
