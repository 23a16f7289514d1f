package css.core.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Version information of the connected device: the metadata and service versions read from the
 * device's version OIDs over SNMP, and the device paths of its metadata, service and status DTD
 * files taken from the cssParms string of the recipe.
 */
public class VersionInfo {

	private static final CssLogger LOG = CssLogger.getCssLogger(VersionInfo.class);

	/** Device name (scalar, OctetString), e.g. "CM_TRUNKING" */
	public static final String DEVICE_NAME_OID = "1.3.6.1.4.1.99999.1.1.1.0";
	/** Metadata version of the device (scalar, OctetString), e.g. "R1.30.2" */
	public static final String METADATA_VERSION_OID = "1.3.6.1.4.1.99999.1.1.2.0";
	/** Service version of the device (scalar, OctetString), e.g. "R1.30.1" */
	public static final String SERVICE_VERSION_OID = "1.3.6.1.4.1.99999.1.1.3.0";

	/** cssParms key of the metadata file path on the device */
	public static final String CSSPARMS_METADATA = "metadata";
	/** cssParms key of the service file path on the device */
	public static final String CSSPARMS_SERVICE = "service";
	/** cssParms key of the status DTD file path on the device */
	public static final String CSSPARMS_DTD = "dtd";

	private String m_metadataVersion = null;
	private String m_serviceVersion = null;
	private String m_metadataFilePath = null;
	private String m_serviceFilePath = null;
	private String m_dtdFilePath = null;

	/**
	 * Creates an empty version info; updateVersionInfo() reads the device.
	 */
	public VersionInfo() {
	}

	/**
	 * Reads the metadata and service versions from the device.
	 * @return 0 on success, nonzero when the version OIDs could not be read
	 */
	public int updateVersionInfo() {
		LOG.enter("updateVersionInfo");
		int status = 1;
		// Both versions are read in one GET, and the values come back in the order of the OIDs.
		String[] values = snmpGet(METADATA_VERSION_OID, SERVICE_VERSION_OID);
		// Both values are needed. On failure the previous versions stay as they were.
		if (values != null && values[0] != null && values[1] != null) {
			m_metadataVersion = values[0];
			m_serviceVersion = values[1];
			status = 0;
		} else {
			LOG.error("updateVersionInfo - Unable to read the version OIDs from the device");
		}
		LOG.exit("updateVersionInfo", status);
		return status;
	}

	/**
	 * Takes the device file paths from a cssParms string:
	 * {@code metadata=<path>;service=<path>;dtd=<path>}.
	 * @param cssParms the cssParms string of the recipe
	 * @throws CSSException when the metadata or service path is missing
	 */
	public void updateCssParams(String cssParms) throws CSSException {
		Map<String, String> params = new HashMap<String, String>();
		if (cssParms != null) {
			// Only the first '=' splits a pair, so a value may contain '='. Pairs without '=' or
			// with an empty key are skipped, and a repeated key keeps its last value.
			// "metadata=/a;service=/b=1" gives service "/b=1".
			for (String pair : cssParms.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		// The dtd path is optional. An empty value such as "metadata=" counts as present.
		if (params.get(CSSPARMS_METADATA) == null || params.get(CSSPARMS_SERVICE) == null) {
			throw new CSSException(true, "invalid_css_parameters");
		}
		// The paths are replaced only after both required keys are checked, so a failure changes
		// nothing.
		m_metadataFilePath = params.get(CSSPARMS_METADATA);
		m_serviceFilePath = params.get(CSSPARMS_SERVICE);
		m_dtdFilePath = params.get(CSSPARMS_DTD);
	}

	public String getCurrentMetadataVersion() {
		return m_metadataVersion;
	}

	public String getCurrentMetadataFilePath() {
		return m_metadataFilePath;
	}

	public String getCurrentServiceVersion() {
		return m_serviceVersion;
	}

	public String getCurrentServiceFilePath() {
		return m_serviceFilePath;
	}

	public String getCurrentDTDFilePath() {
		return m_dtdFilePath;
	}

	/**
	 * Reads scalar OIDs from the configured device with one SNMP v2c GET (settings
	 * css.device.host, css.device.snmp.port, css.device.community).
	 * @param oids full OIDs, with their instance suffix
	 * @return the values as text, in the order of the OIDs (null for an OID the device does not
	 *         have), or null when the device does not answer
	 */
	public static String[] snmpGet(String... oids) {
		String host = System.getProperty("css.device.host", "127.0.0.1");
		int port = Integer.getInteger("css.device.snmp.port", 16161).intValue();
		String community = System.getProperty("css.device.community", "public");
		String[] result = null;
		Snmp snmp = null;
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			// Listening starts before the send so the transport can receive the answer.
			snmp.listen();
			CommunityTarget target = new CommunityTarget();
			target.setCommunity(new OctetString(community));
			target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
			target.setVersion(SnmpConstants.version2c);
			// The timeout is in milliseconds per try. One retry makes up to two tries, about 4 s
			// with the default.
			target.setTimeout(Integer.getInteger("css.device.snmp.timeout", 2000).longValue());
			target.setRetries(1);
			PDU pdu = new PDU();
			pdu.setType(PDU.GET);
			for (String oid : oids) {
				pdu.add(new VariableBinding(new OID(oid)));
			}
			// send blocks until an answer arrives or the tries are used up.
			ResponseEvent event = snmp.send(pdu, target);
			PDU response = event == null ? null : event.getResponse();
			if (response == null) {
				LOG.warn("snmpGet - No answer from " + host + ":" + port);
			} else if (response.getErrorStatus() != PDU.noError) {
				LOG.warn("snmpGet - Error " + response.getErrorStatusText() + " from " + host + ":" + port);
			} else {
				result = new String[oids.length];
				// Both bounds are checked, so a short answer leaves the trailing values null.
				for (int i = 0; i < oids.length && i < response.size(); i++) {
					VariableBinding vb = response.get(i);
					// In v2c a missing OID comes back as an exception value, such as noSuchObject,
					// rather than as an error status.
					result[i] = vb.isException() ? null : vb.getVariable().toString();
				}
			}
		} catch (IOException ex) {
			LOG.error("snmpGet - Unable to reach " + host + ":" + port, ex);
		} finally {
			// Closed on every path, which also frees the UDP port.
			if (snmp != null) {
				try {
					snmp.close();
				} catch (IOException ex) {
					LOG.warn("snmpGet - Unable to close the SNMP session");
				}
			}
		}
		return result;
	}
}
