package css.core.appservices.cs;

import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.appservices.mas.MetadataMismatchException;
import css.core.appservices.mas.MetadataUpgradeRequiredException;
import css.core.appservices.mas.CPCompatibleException;
import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.protocol.ProtocolListener;
import css.core.protocol.ftp.FtpProtocolListener;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.util.CSSException;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;

import javax.swing.SwingUtilities;

import pnm.ui.UIWindow;
import pnm.util.EngineUtilities;

/**
 * The connection to the configured device (settings css.device.host and the css.device.*.port
 * values). Connecting reads the device name over SNMP; the FTP protocol listener of the
 * connection carries the device's version information to the FTP sessions.
 */
public class ConnectionService {

	private static final CssLogger LOG = CssLogger.getCssLogger(ConnectionService.class);
	/** Connection type of the comparator's serial port (a TCP socket to a terminal server) */
	public static final String SERIAL = "serial";
	/** Connection type of the device's Ethernet interface (SNMP, FTP, FSP) */
	public static final String ETHERNET = "ethernet";

	/** Protocol listener of the current connection */
	private static ProtocolListener c_protocolListener = null;
	/** Whether a device answered the last connect() */
	private static boolean c_connected = false;

	private ConnectionService() {
	}

	/**
	 * The start's connect step: connects to the configured device, acquires its metadata and
	 * service (disk cache first, else from the device) and starts the service, which adds the
	 * Service menu. Any failure shows an error popup and returns false; the program goes on with
	 * its standard menus.
	 * @return true when the device's service was started
	 */
	public static boolean connectAndStartService() {
		LOG.enter("connectAndStartService");
		boolean started = false;
		if (!connect()) {
			showError("Unable to connect to the device at " + getDeviceAddress()
					+ ". The program goes on without the device's service.");
		} else {
			try {
				// verifyMetadata reports a match by throwing CPCompatibleException. A mismatch or
				// a required upgrade leads to clearing the cache and fetching the metadata again.
				// Any other CSSException goes to the outer handler without a retry.
				boolean compatible = false;
				try {
					MetadataAcquisitionService.verifyMetadata();
				} catch (CPCompatibleException ok) {
					compatible = true;
				} catch (MetadataMismatchException ex) {
					LOG.info("connectAndStartService - Acquiring metadata: " + ex.getMessage());
				} catch (MetadataUpgradeRequiredException ex) {
					LOG.info("connectAndStartService - Acquiring metadata: " + ex.getMessage());
				}
				if (!compatible) {
					MetadataAcquisitionService.clearMetadata();
					MetadataAcquisitionService.getMetadata();
				}
				// Reached with metadata either verified or freshly fetched. A false result shows
				// its own popup, distinct from the exception paths below.
				started = MetadataAcquisitionService.initializeService();
				if (!started) {
					showError("Unable to start the service of the device " + DeviceInterfaceFactory.getCurrentDeviceName() + ".");
				} else {
					setStatusText("Connected to " + DeviceInterfaceFactory.getCurrentDeviceName() + " at " + getDeviceAddress());
				}
			} catch (CSSException ex) {
				LOG.error("connectAndStartService - Unable to acquire the metadata and service of the device", ex);
				showError("Unable to read the metadata and service of the device "
						+ DeviceInterfaceFactory.getCurrentDeviceName() + ": " + ex.getMessage());
			} catch (RuntimeException ex) {
				LOG.error("connectAndStartService - Unable to start the service of the device", ex);
				showError("Unable to start the service of the device " + DeviceInterfaceFactory.getCurrentDeviceName()
						+ ": " + ex);
			}
		}
		LOG.exit("connectAndStartService", started);
		return started;
	}

	/**
	 * Opens the connection to the configured device: reads its name over SNMP and creates the
	 * protocol listener of the connection.
	 * @return true when the device answered
	 */
	public static synchronized boolean connect() {
		LOG.enter("connect");
		String deviceName = DeviceInterfaceFactory.readCurrentDeviceName();
		// A null name means the device did not answer over SNMP.
		c_connected = deviceName != null;
		// Every connect replaces the listener, so FTP sessions started later get a new one.
		c_protocolListener = c_connected ? new FtpProtocolListener() : null;
		LOG.info("connect - " + getDeviceAddress() + (c_connected ? " is " + deviceName : " does not answer"));
		LOG.exit("connect", c_connected);
		return c_connected;
	}

	/**
	 * Forgets the current device.
	 */
	public static synchronized void disconnect() {
		// Clearing the name makes DeviceInterfaceFactory.getCurrentDeviceName report no device
		// after this call.
		DeviceInterfaceFactory.setCurrentDeviceName(null);
		c_connected = false;
		c_protocolListener = null;
	}

	/**
	 * @return whether a device answered the last connect()
	 */
	public static synchronized boolean isConnected() {
		return c_connected;
	}

	/**
	 * @return the protocol listener of the current connection (an FtpProtocolListener)
	 */
	public static synchronized ProtocolListener getProtocolListener() {
		// A listener is created even without a connection, so this never returns null.
		if (c_protocolListener == null) {
			c_protocolListener = new FtpProtocolListener();
		}
		return c_protocolListener;
	}

	/**
	 * Asks for a connection of a type. "serial": the comparator's serial port (TCP socket to
	 * host:css.device.serial.port, opened by the service multiplexer) must answer a line;
	 * "ethernet": a device is connected.
	 * @param type connection type
	 * @return true when the connection is available
	 */
	public static boolean requestConnectionType(String type) {
		LOG.enter("requestConnectionType", type);
		boolean granted = false;
		// The match ignores case. A null or unknown type grants nothing.
		if (SERIAL.equalsIgnoreCase(type)) {
			granted = ServiceProtocolMultiplexer.getServiceProtocolMultiplexer().probeSerialLine();
		} else if (ETHERNET.equalsIgnoreCase(type)) {
			granted = isConnected();
		} else {
			LOG.warn("requestConnectionType - Unknown connection type: " + type);
		}
		LOG.exit("requestConnectionType", granted);
		return granted;
	}

	private static String getDeviceAddress() {
		// The reported port is the SNMP port, default 16161. Integer.getInteger also falls back to
		// it when the setting is not a number.
		return System.getProperty("css.device.host", "127.0.0.1") + ":"
				+ Integer.getInteger("css.device.snmp.port", 16161);
	}

	private static void showError(final String text) {
		new ErrorPopup().display(text);
	}

	private static void setStatusText(final String text) {
		final UIWindow window = EngineUtilities.getMainApplicationWindow();
		if (window != null) {
			// connectAndStartService runs on the main thread, so the window is updated on the
			// event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					window.setStatusText(text);
				}
			});
		}
	}
}
