package css.core.deviceifcfactory;

import css.core.util.CSSException;
import css.core.util.CssLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the recipe data file: per device name, its connection interfaces and their extra
 * parameters. One line per interface: {@code deviceName|interfaceName|param|param...}; lines
 * starting with '#' are comments. The Ethernet interface's first parameter is the cssParms string.
 */
public class RecipeFileManager {

	private static final CssLogger LOG = CssLogger.getCssLogger(RecipeFileManager.class);
	/** Resource holding the recipes */
	public static final String RECIPE_RESOURCE = "/css/core/deviceifcfactory/recipes.txt";

	/** Lines of the recipe file, split into cells */
	private final List<String[]> m_entries = new ArrayList<String[]>();

	/**
	 * Reads the recipe file.
	 * @throws CSSException when it cannot be read
	 */
	public RecipeFileManager() throws CSSException {
		// The leading "/" makes the path absolute from the classpath root, not relative to this
		// package.
		InputStream in = RecipeFileManager.class.getResourceAsStream(RECIPE_RESOURCE);
		if (in == null) {
			throw new CSSException("unable_to_read_recipe_file");
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					// The -1 limit keeps trailing empty cells. For example, "A|B|x||" gives five
					// cells, and getExtraParams drops the empty ones.
					m_entries.add(line.split("\\|", -1));
				}
			}
			reader.close();
		} catch (IOException ex) {
			LOG.error("RecipeFileManager - Unable to read " + RECIPE_RESOURCE, ex);
			throw new CSSException("unable_to_read_recipe_file");
		}
	}

	/**
	 * @param deviceName device name
	 * @param interfaceName connection interface, e.g. "EthernetConnectionInterface"
	 * @return the interface's extra parameters in file order (empty ones left out)
	 * @throws CSSException when the device has no such interface
	 */
	public List<String> getExtraParams(String deviceName, String interfaceName) throws CSSException {
		for (String[] entry : m_entries) {
			// The device name matches ignoring case, and the interface name must match exactly. A
			// null device name becomes "null". Only the first matching line is used.
			if (entry.length >= 2 && entry[0].trim().equalsIgnoreCase(String.valueOf(deviceName))
					&& entry[1].trim().equals(interfaceName)) {
				List<String> params = new ArrayList<String>();
				// The returned list is empty when the line has no nonempty parameter.
				for (int i = 2; i < entry.length; i++) {
					if (entry[i].trim().length() > 0) {
						params.add(entry[i].trim());
					}
				}
				return params;
			}
		}
		LOG.error("getExtraParams - No recipe for " + deviceName + " / " + interfaceName);
		throw new CSSException("no_recipe_for_device");
	}

	/**
	 * @param deviceName device name
	 * @return the connection interfaces of the device, in file order
	 */
	public List<String> getInterfaces(String deviceName) {
		// Unlike getExtraParams, an unknown device gives an empty list instead of an exception.
		List<String> interfaces = new ArrayList<String>();
		for (String[] entry : m_entries) {
			if (entry.length >= 2 && entry[0].trim().equalsIgnoreCase(String.valueOf(deviceName))) {
				interfaces.add(entry[1].trim());
			}
		}
		return interfaces;
	}
}
