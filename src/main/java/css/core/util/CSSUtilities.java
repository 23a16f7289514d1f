package css.core.util;

import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.service.ServiceMaker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pnm.config.configwindow.XField;
import pnm.ui.UIWindow;
import pnm.util.EngineUtilities;

/**
 * Service start and configuration fields.
 * <p>
 * The service file of a device is a jar whose descriptor entry {@link #SERVICE_DESCRIPTOR} (a
 * properties file) names the ServiceMaker class ({@code serviceMaker}), the menu
 * ({@code menu}, default "Service") and the menu items ({@code item.<n>.operation},
 * {@code item.<n>.label}, {@code item.<n>.handler}, n = 1, 2, ...).
 * <p>
 * The metadata file of a device lists its configuration windows and their table fields:
 * {@code <metadata device=".." version=".."><window name=".."><field name=".." rows="n" default=".."/>}.
 * Each field gives one XField per table row.
 */
public class CSSUtilities {

	private static final CssLogger LOG = CssLogger.getCssLogger(CSSUtilities.class);

	/** Descriptor entry of a service jar */
	public static final String SERVICE_DESCRIPTOR = "css-service.properties";
	/** Descriptor key of the ServiceMaker class */
	public static final String DESCRIPTOR_SERVICE_MAKER = "serviceMaker";
	/** Descriptor key of the menu name */
	public static final String DESCRIPTOR_MENU = "menu";
	/** Descriptor key prefix of the menu items */
	public static final String DESCRIPTOR_ITEM = "item.";
	/** Default menu of the service items */
	public static final String SERVICE_MENU = "Service";
	/** Operation selected when nothing else was asked for */
	public static final String DEFAULT_OPERATION = "connect";

	/** Currently selected operation ("open", "write configuration to device", ...) */
	private static String c_currentOperation = DEFAULT_OPERATION;
	/** Service file whose service was started */
	private static String c_initializedService = null;
	/** ServiceMaker of the started service */
	private static ServiceMaker c_serviceMaker = null;
	/** Configuration fields by window and field name */
	private static Map<String, List<XField>> c_fields = new LinkedHashMap<String, List<XField>>();
	/** Metadata file the fields were built from */
	private static String c_fieldsSource = null;

	private CSSUtilities() {
	}

	/**
	 * Starts the service of a service jar: creates the ServiceMaker its descriptor names, calls
	 * initiateService(), builds the configuration fields of the loaded metadata and adds the
	 * Service menu items to the main window. Starting the same file again does nothing.
	 * @param serviceFilename full path of the service jar
	 * @return true when the service runs
	 * @throws CSSException when the jar, its descriptor or its maker cannot be used
	 */
	public static synchronized boolean initializeService(String serviceFilename) throws CSSException {
		LOG.enter("initializeService", serviceFilename);
		// Checked before the equals test below, so a null name always fails instead of matching an
		// unset service.
		if (serviceFilename == null) {
			throw new CSSException("no_service_file_is_loaded");
		}
		// A repeat call with the same file returns at once: no second maker, no reloaded fields
		// and no duplicate menu items.
		if (serviceFilename.equals(c_initializedService)) {
			LOG.exit("initializeService", true);
			return true;
		}
		Properties descriptor = readServiceDescriptor(serviceFilename);
		String makerName = descriptor.getProperty(DESCRIPTOR_SERVICE_MAKER);
		if (makerName == null) {
			throw new CSSException("service_file_names_no_service_maker");
		}
		ServiceMaker maker;
		try {
			// The core's loader is the parent, so the ServiceMaker seen by the jar is the same
			// class as the one cast to below. The loader stays open because the maker may load
			// more classes from the jar later.
			URLClassLoader loader = new URLClassLoader(new URL[] { new File(serviceFilename).toURI().toURL() },
					CSSUtilities.class.getClassLoader());
			// Trimmed because property values keep trailing blanks. A public no-argument
			// constructor is required; without one this throws a ReflectiveOperationException.
			maker = (ServiceMaker) loader.loadClass(makerName.trim()).getConstructor().newInstance();
		} catch (IOException ex) {
			LOG.error("initializeService - Unable to open " + serviceFilename, ex);
			throw new CSSException("unable_to_load_service_maker");
		} catch (ReflectiveOperationException ex) {
			LOG.error("initializeService - Unable to create " + makerName, ex);
			throw new CSSException("unable_to_load_service_maker");
		} catch (ClassCastException ex) {
			LOG.error("initializeService - Not a ServiceMaker: " + makerName, ex);
			throw new CSSException("unable_to_load_service_maker");
		}
		// A nonzero status leaves nothing recorded, so a later call with the same file tries
		// again.
		int status = maker.initiateService();
		if (status != 0) {
			LOG.error("initializeService - " + makerName + ".initiateService() returned " + status);
			LOG.exit("initializeService", false);
			return false;
		}
		// Recorded before the fields are loaded. If loadConfigurationFields throws, the service
		// still counts as started, and a retry returns true without loading. ensureFields tries
		// the load again on the next field access.
		c_serviceMaker = maker;
		c_initializedService = serviceFilename;

		String metadataFile = MetadataAcquisitionService.getMetadataFilename();
		if (metadataFile != null) {
			loadConfigurationFields(metadataFile);
		}
		addServiceMenu(descriptor);
		LOG.exit("initializeService", true);
		return true;
	}

	/**
	 * @return the ServiceMaker of the started service, or null
	 */
	public static synchronized ServiceMaker getServiceMaker() {
		return c_serviceMaker;
	}

	/**
	 * Reads the descriptor of a service jar.
	 * @param serviceFilename full path of the service jar
	 * @return the descriptor
	 * @throws CSSException when the jar or its descriptor cannot be read
	 */
	public static Properties readServiceDescriptor(String serviceFilename) throws CSSException {
		Properties descriptor = new Properties();
		// A missing descriptor throws CSSException inside the try. The IOException handler does
		// not catch it, but the finally block still closes the jar.
		JarFile jar = null;
		try {
			jar = new JarFile(serviceFilename);
			ZipEntry entry = jar.getEntry(SERVICE_DESCRIPTOR);
			if (entry == null) {
				throw new CSSException("service_file_has_no_descriptor");
			}
			InputStream in = jar.getInputStream(entry);
			try {
				descriptor.load(in);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			LOG.error("readServiceDescriptor - Unable to read " + serviceFilename, ex);
			throw new CSSException("unable_to_read_service_file");
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException ex) {
					LOG.warn("readServiceDescriptor - Unable to close " + serviceFilename);
				}
			}
		}
		return descriptor;
	}

	/**
	 * @param descriptor service descriptor
	 * @return the menu items, each {operation name, label, handler class}
	 */
	public static List<String[]> getServiceMenuItems(Properties descriptor) {
		List<String[]> items = new ArrayList<String[]>();
		// Items are numbered from 1 without gaps, and the first missing operation ends the list.
		// For example, items 1, 2 and 4 give two items.
		for (int n = 1; descriptor.getProperty(DESCRIPTOR_ITEM + n + ".operation") != null; n++) {
			String operation = descriptor.getProperty(DESCRIPTOR_ITEM + n + ".operation").trim();
			// The label defaults to the operation name, and the handler defaults to an empty
			// string.
			String label = descriptor.getProperty(DESCRIPTOR_ITEM + n + ".label", operation).trim();
			String handler = descriptor.getProperty(DESCRIPTOR_ITEM + n + ".handler", "").trim();
			items.add(new String[] { operation, label, handler });
		}
		return items;
	}

	/**
	 * Adds the descriptor's menu items to the main window, on the event thread.
	 */
	private static void addServiceMenu(Properties descriptor) {
		// Without a main window the service still counts as started, and its menu is not added on
		// a later call.
		final UIWindow window = EngineUtilities.getMainApplicationWindow();
		if (window == null) {
			LOG.warn("addServiceMenu - No main window; no Service menu is added");
			return;
		}
		final String menu = descriptor.getProperty(DESCRIPTOR_MENU, SERVICE_MENU).trim();
		final List<String[]> items = getServiceMenuItems(descriptor);
		Runnable adder = new Runnable() {
			public void run() {
				for (String[] item : items) {
					window.addMenuItem(menu, item[0], item[1], item[2]);
				}
			}
		};
		// invokeAndWait called on the event thread would wait on itself and never return, so the
		// items are added directly there. Elsewhere the call waits, so the items exist when
		// initializeService returns.
		if (SwingUtilities.isEventDispatchThread()) {
			adder.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(adder);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag; the menu may then be missing.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException ex) {
				// The cause is the exception thrown by addMenuItem itself.
				LOG.error("addServiceMenu - Unable to add the Service menu", ex.getCause());
			}
		}
	}

	/**
	 * @return the currently selected operation, never null
	 */
	public static synchronized String getCurrentlySelectedOperation() {
		return c_currentOperation;
	}

	/**
	 * @param operation the operation now selected (e.g. "open"); null selects the default
	 */
	public static synchronized void setCurrentlySelectedOperation(String operation) {
		// Null maps to the default, so the getter never returns null.
		c_currentOperation = operation == null ? DEFAULT_OPERATION : operation;
	}

	/**
	 * Builds the configuration fields from a metadata file, replacing the previous ones.
	 * @param metadataFile full path of the metadata file
	 * @throws CSSException when it cannot be read
	 */
	public static synchronized void loadConfigurationFields(String metadataFile) throws CSSException {
		LOG.enter("loadConfigurationFields", metadataFile);
		// Builds into a new map and swaps it in only at the end, so a failed read leaves the
		// previous fields in place.
		Map<String, List<XField>> fields = new LinkedHashMap<String, List<XField>>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(metadataFile)).getDocumentElement();
			NodeList windows = root.getElementsByTagName("window");
			for (int w = 0; w < windows.getLength(); w++) {
				Element window = (Element) windows.item(w);
				String windowName = window.getAttribute("name");
				// getElementsByTagName searches all descendants, not only direct children.
				NodeList fieldNodes = window.getElementsByTagName("field");
				for (int f = 0; f < fieldNodes.getLength(); f++) {
					Element field = (Element) fieldNodes.item(f);
					String fieldName = field.getAttribute("name");
					String rowsText = field.getAttribute("rows");
					// An absent attribute reads as "", which gives one row. A non-number throws
					// NumberFormatException and is caught below. A negative count gives an empty
					// list.
					int rows = rowsText.length() == 0 ? 1 : Integer.parseInt(rowsText.trim());
					String value = field.getAttribute("default");
					List<XField> list = new ArrayList<XField>();
					for (int row = 0; row < rows; row++) {
						// Every row starts with the same default value; an absent default is "".
						list.add(new XField(windowName, fieldName, row, value));
					}
					// A repeated window and field name replaces the earlier entry.
					fields.put(key(windowName, fieldName), list);
				}
			}
		} catch (Exception ex) {
			LOG.error("loadConfigurationFields - Unable to read " + metadataFile, ex);
			throw new CSSException("unable_to_read_metadata_file");
		}
		c_fields = fields;
		c_fieldsSource = metadataFile;
		LOG.exit("loadConfigurationFields");
	}

	/**
	 * @return every configuration field, windows and fields in metadata order, rows in order
	 */
	public static synchronized List<XField> getAllFields() {
		ensureFields();
		List<XField> all = new ArrayList<XField>();
		// The LinkedHashMap keeps metadata order, and each list keeps row order.
		for (List<XField> list : c_fields.values()) {
			all.addAll(list);
		}
		return all;
	}

	/**
	 * @param windowName configuration window
	 * @param fieldName table field
	 * @return the field's XFields, one per table row (index = row); empty when there is no such field
	 */
	public static synchronized List<XField> getFieldInTable(String windowName, String fieldName) {
		ensureFields();
		List<XField> list = c_fields.get(key(windowName, fieldName));
		if (list == null) {
			LOG.warn("getFieldInTable - No field " + fieldName + " in window " + windowName);
			return new ArrayList<XField>();
		}
		// A copy, so callers cannot change the stored list; the XField objects themselves are
		// shared.
		return new ArrayList<XField>(list);
	}

	/**
	 * @param windowName configuration window
	 * @param fieldName table field
	 * @param row table row
	 * @return the XField, or null
	 */
	public static synchronized XField getField(String windowName, String fieldName, int row) {
		ensureFields();
		List<XField> list = c_fields.get(key(windowName, fieldName));
		// Out-of-range rows return null instead of throwing.
		return (list == null || row < 0 || row >= list.size()) ? null : list.get(row);
	}

	/**
	 * Sets the current value of a configuration field.
	 * @param field the field
	 * @param value its new value
	 */
	public static void setFieldCurrentValue(XField field, String value) {
		// A null field is ignored.
		if (field != null) {
			field.setCurrentValue(value);
		}
	}

	/**
	 * Builds the fields of the loaded metadata when they are not built yet.
	 */
	private static void ensureFields() {
		String metadataFile = MetadataAcquisitionService.getMetadataFilename();
		// Reloads whenever the metadata file name changes. After a failed load the source stays
		// unchanged, so every later call tries again.
		if (metadataFile != null && !metadataFile.equals(c_fieldsSource)) {
			try {
				loadConfigurationFields(metadataFile);
			} catch (CSSException ex) {
				LOG.error("ensureFields - No configuration fields", ex);
			}
		}
	}

	/**
	 * Forgets the started service and the fields (tests, reconnecting).
	 */
	public static synchronized void reset() {
		c_initializedService = null;
		c_serviceMaker = null;
		c_fields = new LinkedHashMap<String, List<XField>>();
		c_fieldsSource = null;
		c_currentOperation = DEFAULT_OPERATION;
	}

	private static String key(String windowName, String fieldName) {
		// Names containing "/" can collide: window "a/b" with field "c" and window "a" with field
		// "b/c" both give "a/b/c".
		return windowName + "/" + fieldName;
	}
}
