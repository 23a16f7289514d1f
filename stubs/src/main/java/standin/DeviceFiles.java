/*
 * Stands in for the device: the files a comparator or VPM keeps for the service tool (metadata,
 * service jar, status file and its DTD), written where the stand-in serves them over FTP.
 */
package standin;

import css.core.util.CSSUtilities;
import css.core.util.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * STAND-IN FOR THE DEVICE: this class is part of the plain device stand-in, not of the product.
 * It writes, for a device kind (trunk, conv, grv, vpm), the files a comparator or VPM keeps for
 * the service tool -- the metadata file, the service jar with its descriptor, a status file and
 * its DTD -- into a folder, at the device paths that the recipe's cssParms name. The rest of the
 * stand-in serves that folder over FTP and the values of {@link #snmpValues(String)} (device name
 * and version OIDs of css.core.util.VersionInfo) over SNMP.
 */
public final class DeviceFiles {

	/** Device path of the metadata file (cssParms "metadata") */
	public static final String METADATA_PATH = "/css/metadata/metadata.xml";
	/** Device path of the service jar (cssParms "service") */
	public static final String SERVICE_PATH = "/css/service/service.jar";
	/** Device path of the status file */
	public static final String STATUS_PATH = "/status/status_file.xml";
	/** Device path of the status file's DTD (cssParms "dtd") */
	public static final String DTD_PATH = "/status/status_file.dtd";
	/** Metadata version the stand-in reports unless told otherwise */
	public static final String DEFAULT_METADATA_VERSION = "R1.30.2";
	/** Service version the stand-in reports unless told otherwise */
	public static final String DEFAULT_SERVICE_VERSION = "R1.30.1";

	private static final String CM_HANDLER = "css.device.cm.screens.CmServiceOperationalHandler";
	private static final String CM_MAKER = "css.device.cm.screens.CmServiceMaker";
	private static final String VPM_HANDLER = "css.device.vpm.VpmServiceOperationalHandler";
	private static final String VPM_MAKER = "css.device.vpm.VpmServiceMaker";

	private DeviceFiles() {
	}

	/**
	 * @param kind trunk, conv, grv or vpm
	 * @return the device name the device reports over SNMP
	 */
	public static String deviceName(String kind) {
		if ("trunk".equals(kind)) {
			return "CM_TRUNKING";
		} else if ("conv".equals(kind)) {
			return "CM_CONVENTIONAL";
		} else if ("grv".equals(kind)) {
			return "GRV8000";
		} else if ("vpm".equals(kind)) {
			return "VPM";
		}
		throw new IllegalArgumentException("Unknown device kind: " + kind + " (trunk, conv, grv, vpm)");
	}

	/**
	 * The SNMP scalars the stand-in answers to GET, with the default versions.
	 * @param kind device kind
	 * @return full OID (with ".0") -> value (OctetString text)
	 */
	public static Map<String, String> snmpValues(String kind) {
		return snmpValues(kind, DEFAULT_METADATA_VERSION, DEFAULT_SERVICE_VERSION);
	}

	/**
	 * @param kind device kind
	 * @param metadataVersion metadata version to report
	 * @param serviceVersion service version to report
	 * @return full OID (with ".0") -> value (OctetString text)
	 */
	public static Map<String, String> snmpValues(String kind, String metadataVersion, String serviceVersion) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put(VersionInfo.DEVICE_NAME_OID, deviceName(kind));
		values.put(VersionInfo.METADATA_VERSION_OID, metadataVersion);
		values.put(VersionInfo.SERVICE_VERSION_OID, serviceVersion);
		return values;
	}

	/**
	 * Writes the device files with the default versions.
	 * @param kind device kind
	 * @param root folder served as the device's FTP root
	 * @return root
	 * @throws IOException when a file cannot be written
	 */
	public static File write(String kind, File root) throws IOException {
		return write(kind, root, DEFAULT_METADATA_VERSION, DEFAULT_SERVICE_VERSION);
	}

	/**
	 * Writes the metadata file, service jar, status file and DTD of a kind under root at the device paths.
	 * @param kind device kind
	 * @param root folder served as the device's FTP root
	 * @param metadataVersion version written into the metadata file
	 * @param serviceVersion version written into the service descriptor
	 * @return root
	 * @throws IOException when a file cannot be written
	 */
	public static File write(String kind, File root, String metadataVersion, String serviceVersion) throws IOException {
		String deviceName = deviceName(kind);
		writeText(file(root, METADATA_PATH), metadata(kind, deviceName, metadataVersion));
		writeServiceJar(file(root, SERVICE_PATH), kind, serviceVersion);
		writeText(file(root, DTD_PATH),
				"<!ELEMENT status (item*)>\n"
				+ "<!ATTLIST status device CDATA #REQUIRED>\n"
				+ "<!ELEMENT item (#PCDATA)>\n"
				+ "<!ATTLIST item name CDATA #REQUIRED>\n");
		writeText(file(root, STATUS_PATH),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE status SYSTEM \"status_file.dtd\">\n"
				+ "<status device=\"" + deviceName + "\">\n"
				+ "  <item name=\"state\">running</item>\n"
				+ "  <item name=\"metadataVersion\">" + metadataVersion + "</item>\n"
				+ "  <item name=\"serviceVersion\">" + serviceVersion + "</item>\n"
				+ "</status>\n");
		return root;
	}

	/**
	 * The Service menu items the service jar of a kind names.
	 * @param kind device kind
	 * @return rows {operation name, label, handler class}
	 */
	public static List<String[]> serviceMenuItems(String kind) {
		deviceName(kind);
		List<String[]> items = new ArrayList<String[]>();
		if ("vpm".equals(kind)) {
			items.add(item("Version Screen", VPM_HANDLER));
			items.add(item("Status Report Screen", VPM_HANDLER));
			return items;
		}
		String localStatusPackage = "trunk".equals(kind) ? "trunking" : kind;
		items.add(item("Version Screen", CM_HANDLER));
		items.add(item("Status Report Screen", CM_HANDLER));
		items.add(item("Vlan Screen", CM_HANDLER));
		items.add(item("Channel Number Screen", CM_HANDLER));
		items.add(item("Status Panel Screen", CM_HANDLER));
		items.add(item("Local_Status_Screen", "css.device.cm." + localStatusPackage + ".LocalStatusScreen"));
		if ("grv".equals(kind)) {
			items.add(item("Mode_Screen", "css.device.cm.grv.ModeScreen"));
			items.add(item("Alignment_Screen", "css.device.cm.grv.AlignmentScreen"));
			items.add(item("Test_And_Measurement_Screen", "css.device.cm.grv.TestAndMeasurementScreen"));
		} else {
			items.add(item("Battery Equalization Screen", CM_HANDLER));
		}
		return items;
	}

	private static String[] item(String operation, String handler) {
		return new String[] { operation, operation.replace('_', ' '), handler };
	}

	/**
	 * Metadata: the device's configuration windows and their table fields (one value per subsite row).
	 */
	private static String metadata(String kind, String deviceName, String version) {
		String window;
		String field;
		int rows;
		if ("trunk".equals(kind)) {
			window = "cm_configuration";
			field = "cmDigitalInput";
			rows = 32;
		} else if ("conv".equals(kind)) {
			window = "cm_configuration";
			field = "convCMDigitalInputDelay";
			rows = 64;
		} else if ("grv".equals(kind)) {
			window = "grv_configuration";
			field = "cmDigitalInputDelay";
			rows = 96;
		} else {
			window = "vpm_configuration";
			field = "vpmPortEnable";
			rows = 4;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<metadata device=\"" + deviceName + "\" version=\"" + version + "\">\n"
				+ "  <window name=\"" + window + "\">\n"
				+ "    <field name=\"" + field + "\" rows=\"" + rows + "\" default=\"0\"/>\n"
				+ "  </window>\n"
				+ "</metadata>\n";
	}

	private static void writeServiceJar(File jar, String kind, String serviceVersion) throws IOException {
		StringBuilder descriptor = new StringBuilder();
		descriptor.append("# Service descriptor of ").append(deviceName(kind)).append(' ').append(serviceVersion).append('\n');
		descriptor.append(CSSUtilities.DESCRIPTOR_SERVICE_MAKER).append('=')
				.append("vpm".equals(kind) ? VPM_MAKER : CM_MAKER).append('\n');
		descriptor.append(CSSUtilities.DESCRIPTOR_MENU).append('=').append(CSSUtilities.SERVICE_MENU).append('\n');
		int n = 1;
		for (String[] item : serviceMenuItems(kind)) {
			String prefix = CSSUtilities.DESCRIPTOR_ITEM + n++;
			descriptor.append(prefix).append(".operation=").append(item[0]).append('\n');
			descriptor.append(prefix).append(".label=").append(item[1]).append('\n');
			descriptor.append(prefix).append(".handler=").append(item[2]).append('\n');
		}
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, serviceVersion);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		try {
			out.putNextEntry(new JarEntry(CSSUtilities.SERVICE_DESCRIPTOR));
			out.write(descriptor.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.closeEntry();
		} finally {
			out.close();
		}
	}

	private static File file(File root, String devicePath) {
		File file = new File(root, devicePath.substring(1));
		file.getParentFile().mkdirs();
		return file;
	}

	private static void writeText(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file);
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}
}
