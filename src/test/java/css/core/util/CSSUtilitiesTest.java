/*
 * Checks how CSSUtilities reads service descriptors and metadata from files that DeviceFiles.write
 * puts in a fresh temp directory per device kind. A descriptor yields a service maker class and
 * menu items, each a string array of operation, label and class. Metadata yields XFields looked up
 * by table and name, one per row. tearDown calls CSSUtilities.reset between tests.
 */
package css.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import pnm.config.configwindow.XField;
import standin.DeviceFiles;

/**
 * The service descriptor and metadata files the stand-in writes, as CSSUtilities reads them.
 */
public class CSSUtilitiesTest {

	@After
	public void tearDown() {
		CSSUtilities.reset();
	}

	@Test
	public void serviceDescriptorNamesMakerAndMenuItems() throws Exception {
		Properties trunk = descriptor("trunk");
		assertEquals("css.device.cm.screens.CmServiceMaker", trunk.getProperty(CSSUtilities.DESCRIPTOR_SERVICE_MAKER));
		List<String[]> items = CSSUtilities.getServiceMenuItems(trunk);
		assertEquals(7, items.size());
		assertEquals("Version Screen", items.get(0)[0]);
		assertEquals("css.device.cm.screens.CmServiceOperationalHandler", items.get(0)[2]);
		// Operation keys use underscores, while the label at index 1 uses spaces.
		assertEquals("css.device.cm.trunking.LocalStatusScreen", find(items, "Local_Status_Screen")[2]);
		assertEquals("Local Status Screen", find(items, "Local_Status_Screen")[1]);

		List<String[]> grv = CSSUtilities.getServiceMenuItems(descriptor("grv"));
		assertEquals("css.device.cm.grv.TestAndMeasurementScreen", find(grv, "Test_And_Measurement_Screen")[2]);
		// The grv descriptor has no such operation, so the search returns null.
		assertNull(find(grv, "Battery Equalization Screen"));

		Properties vpm = descriptor("vpm");
		assertEquals("css.device.vpm.VpmServiceMaker", vpm.getProperty(CSSUtilities.DESCRIPTOR_SERVICE_MAKER));
		assertEquals(2, CSSUtilities.getServiceMenuItems(vpm).size());
	}

	@Test
	public void metadataGivesOneFieldPerRow() throws Exception {
		File root = DeviceFiles.write("conv", Files.createTempDirectory("device").toFile());
		// substring(1) drops the leading separator, so the path resolves under root.
		CSSUtilities.loadConfigurationFields(new File(root, DeviceFiles.METADATA_PATH.substring(1)).getPath());
		List<XField> fields = CSSUtilities.getFieldInTable("cm_configuration", "convCMDigitalInputDelay");
		// Sixty-four rows, and list index equals row number.
		assertEquals(64, fields.size());
		assertEquals(5, fields.get(5).getRow());
		CSSUtilities.setFieldCurrentValue(fields.get(5), "17");
		// A fresh lookup sees the new value, so the value set through setFieldCurrentValue is kept
		// in CSSUtilities' stored fields.
		assertEquals("17", CSSUtilities.getFieldInTable("cm_configuration", "convCMDigitalInputDelay").get(5).getCurrentValue());
		// An unknown name gives an empty list, not null.
		assertTrue(CSSUtilities.getFieldInTable("cm_configuration", "noSuchField").isEmpty());
	}

	private static Properties descriptor(String kind) throws IOException, CSSException {
		File root = DeviceFiles.write(kind, Files.createTempDirectory("device").toFile());
		return CSSUtilities.readServiceDescriptor(new File(root, DeviceFiles.SERVICE_PATH.substring(1)).getPath());
	}

	/**
	 * Linear search on the operation at index 0; returns null when nothing matches.
	 */
	private static String[] find(List<String[]> items, String operation) {
		for (String[] item : items) {
			if (item[0].equals(operation)) {
				return item;
			}
		}
		return null;
	}
}
