package css.core.protocol.ftp;

import css.core.protocol.ProtocolListener;
import css.core.util.CssLogger;
import css.core.util.VersionInfo;

/**
 * The protocol listener of the file transfer sessions: it keeps what it is told about the device
 * so the transfers can be logged against it.
 */
public class FtpProtocolListener implements ProtocolListener
{
	private static final CssLogger LOG = CssLogger.getCssLogger(FtpProtocolListener.class);

	private VersionInfo m_versionInfo = null;

	private String m_deviceName = null;

	private String m_hwVersion = null;

	@Override
	public void setVersionInfoObject(VersionInfo versionInfo)
	{
		// Values are stored as given, null included; the getters return null until they are set.
		m_versionInfo = versionInfo;
	}

	@Override
	public void setDeviceName(String deviceName)
	{
		// Only the device name is logged; the other values are stored silently.
		LOG.debug("setDeviceName - " + deviceName);
		m_deviceName = deviceName;
	}

	@Override
	public void setHwVersion(String hwVersion)
	{
		m_hwVersion = hwVersion;
	}

	public VersionInfo getVersionInfoObject()
	{
		return m_versionInfo;
	}

	public String getDeviceName()
	{
		return m_deviceName;
	}

	public String getHwVersion()
	{
		return m_hwVersion;
	}
}
