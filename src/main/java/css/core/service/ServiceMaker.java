package css.core.service;

/**
 * Starts the service of a device kind. The service file of a device names its maker class; the
 * program creates it with the no-argument constructor and calls {@link #initiateService()} before
 * the device's Service menu is shown.
 */
public abstract class ServiceMaker
{
	/** The device type the service is for, set by initiateService. */
	protected String m_deviceType = null;

	/**
	 * The public no-argument constructor is required because the program creates makers from the
	 * class named in the service file.
	 */
	public ServiceMaker()
	{
	}

	/**
	 * Prepares the service (for instance registers the device's OID table).
	 *
	 * @return 0 on success, otherwise an error code
	 */
	public abstract int initiateService();

	/**
	 * @return the device type set by initiateService, or null before
	 */
	public String getDeviceType()
	{
		return m_deviceType;
	}
}
