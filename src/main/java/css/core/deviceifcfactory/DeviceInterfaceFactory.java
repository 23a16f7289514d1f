package css.core.deviceifcfactory;

import css.core.appservices.mas.MetadataAcquisitionInterface;
import css.core.appservices.mas.NmaMetadataAcquisition;
import css.core.util.CSSException;
import css.core.util.CssLogger;
import css.core.util.VersionInfo;

/**
 * Gives the currently connected device: its name, read over SNMP when connecting, and its
 * metadata acquisition object. One acquisition object is kept per connection, because it holds
 * the version information read from the device.
 */
public class DeviceInterfaceFactory {

	private static final CssLogger LOG = CssLogger.getCssLogger(DeviceInterfaceFactory.class);

	/** Name of the connected device, null when not connected */
	private static String c_currentDeviceName = null;
	/** Acquisition object of the current connection */
	private static MetadataAcquisitionInterface c_acquisition = null;

	private DeviceInterfaceFactory() {
	}

	/**
	 * @return name of the connected device (e.g. "CM_TRUNKING", "GRV8000"), or null when not connected
	 */
	public static synchronized String getCurrentDeviceName() {
		return c_currentDeviceName;
	}

	/**
	 * Reads the device name from the configured device over SNMP and makes it the current
	 * device; a new connection gets a new acquisition object.
	 * @return the device name, or null when the device does not answer
	 */
	public static String readCurrentDeviceName() {
		// This method is not synchronized, so the SNMP read runs outside the class lock. Only the
		// final set takes it.
		LOG.enter("readCurrentDeviceName");
		String[] values = VersionInfo.snmpGet(VersionInfo.DEVICE_NAME_OID);
		// For example, "  NAME " becomes "NAME", and a blank first value becomes null.
		String name = (values == null || values[0] == null || values[0].trim().length() == 0) ? null : values[0].trim();
		// A failed read also counts as disconnected and drops the acquisition object.
		setCurrentDeviceName(name);
		LOG.exit("readCurrentDeviceName", name);
		return name;
	}

	/**
	 * Sets the current device, or clears it with null (disconnected), and drops the acquisition
	 * object of the previous connection.
	 * @param deviceName device name, or null
	 */
	public static synchronized void setCurrentDeviceName(String deviceName) {
		c_currentDeviceName = deviceName;
		c_acquisition = null;
	}

	/**
	 * @return the metadata acquisition object of the connected device
	 * @throws CSSException when no device is connected
	 */
	public static synchronized MetadataAcquisitionInterface getCurrentMetadataAcquisitionObject() throws CSSException {
		if (c_currentDeviceName == null) {
			throw new CSSException("no_device_is_connected");
		}
		if (c_acquisition == null) {
			// The object is created under the class lock, so concurrent callers on one connection
			// share one object.
			c_acquisition = new NmaMetadataAcquisition();
		}
		return c_acquisition;
	}
}
