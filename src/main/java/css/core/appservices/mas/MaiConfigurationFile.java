package css.core.appservices.mas;

import css.core.util.CssLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Mai configuration data file, which maps a device name (as the device reports it) and
 * its hardware type to the internal device name and internal service name used for the disk
 * cache. One line per entry: {@code deviceName|hwType|internalDeviceName|internalServiceName};
 * lines starting with '#' are comments.
 */
public class MaiConfigurationFile {

	private static final CssLogger LOG = CssLogger.getCssLogger(MaiConfigurationFile.class);
	/** Resource holding the Mai configuration */
	public static final String MAI_RESOURCE = "/css/core/appservices/mas/mai_configuration.txt";

	/** Entries of the data file, read once */
	private static List<String[]> c_entries = null;

	private String m_internalDeviceName = null;
	private String m_internalServiceName = null;
	private String m_hwType = null;

	/**
	 * Looks up a device by name; unknown names give null values.
	 * @param deviceName device name as the device reports it
	 */
	public MaiConfigurationFile(String deviceName) {
		this(deviceName, null);
	}

	/**
	 * Looks up a device by name and hardware type. An empty or unknown hardware type falls back to
	 * the first entry of the device name.
	 * @param deviceName device name as the device reports it
	 * @param hwType hardware type, may be null or empty
	 */
	public MaiConfigurationFile(String deviceName, String hwType) {
		String[] found = null;
		if (deviceName != null) {
			for (String[] entry : getEntries()) {
				// Device names match ignoring case, and hardware types are compared the same way.
				if (entry[0].equalsIgnoreCase(deviceName)) {
					// An exact hardware-type match wins and ends the search. Otherwise the first
					// entry for the name is kept, so later entries with the same name count only
					// through a type match.
					if (hwType != null && hwType.length() > 0 && entry[1].equalsIgnoreCase(hwType)) {
						found = entry;
						break;
					}
					if (found == null) {
						found = entry;
					}
				}
			}
		}
		if (found != null) {
			m_hwType = found[1];
			m_internalDeviceName = found[2];
			m_internalServiceName = found[3];
		} else {
			LOG.warn("MaiConfigurationFile - No entry for device " + deviceName + ", hardware type " + hwType);
		}
	}

	/**
	 * @return internal device name, or null when the device is unknown
	 */
	public String getInternalDeviceName() {
		return m_internalDeviceName;
	}

	/**
	 * @return internal service name; null or empty means the internal device name is used
	 */
	public String getInternalServiceName() {
		return m_internalServiceName;
	}

	/**
	 * @return hardware type, or null when the device is unknown
	 */
	public String getHWType() {
		return m_hwType;
	}

	/**
	 * Reads the data file once.
	 */
	private static synchronized List<String[]> getEntries() {
		// Synchronized, so concurrent first lookups read the resource only once and all see the
		// same list.
		if (c_entries == null) {
			List<String[]> entries = new ArrayList<String[]>();
			InputStream in = MaiConfigurationFile.class.getResourceAsStream(MAI_RESOURCE);
			if (in == null) {
				LOG.error("getEntries - Missing resource " + MAI_RESOURCE);
			} else {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						// Trimming comes before the '#' check, so indented comment lines are
						// skipped as well.
						line = line.trim();
						if (line.length() == 0 || line.startsWith("#")) {
							continue;
						}
						// The -1 limit keeps trailing empty cells, and short lines are padded with
						// empty strings, so every entry has four non-null cells. For example,
						// "A|B" gives {A, B, "", ""}. Cells beyond the fourth are dropped.
						String[] cells = line.split("\\|", -1);
						String[] entry = new String[4];
						for (int i = 0; i < entry.length; i++) {
							entry[i] = i < cells.length ? cells[i].trim() : "";
						}
						entries.add(entry);
					}
					reader.close();
				} catch (IOException ex) {
					LOG.error("getEntries - Unable to read " + MAI_RESOURCE, ex);
				}
			}
			// Stored even when empty or cut short by an IOException, so a failed read is not
			// retried and later lookups simply find nothing.
			c_entries = entries;
		}
		return c_entries;
	}
}
