/*
 * Checks RecipeFileManager's per-device recipes. For each device kind, the first extra parameter
 * of the Ethernet interface is a cssParms string, and VersionInfo parses it into the metadata,
 * service and DTD paths that DeviceFiles names. The serial interface has no extra parameters, an
 * unknown device is refused, and a cssParms string without the paths is rejected.
 */
package css.core.deviceifcfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import css.core.util.CSSException;
import css.core.util.VersionInfo;

import org.junit.Test;

import standin.DeviceFiles;

/**
 * Recipe lookups: each device's Ethernet cssParms names the device paths the stand-in writes.
 */
public class RecipeFileManagerTest {

	@Test
	public void ethernetCssParmsNameTheDevicePaths() throws CSSException {
		RecipeFileManager recipes = new RecipeFileManager();
		for (String kind : new String[] { "trunk", "conv", "grv", "vpm" }) {
			// The first extra parameter is read as the cssParms string, and the cast expects a
			// String there.
			String cssParms = (String) recipes.getExtraParams(DeviceFiles.deviceName(kind), "EthernetConnectionInterface").get(0);
			VersionInfo info = new VersionInfo();
			// Parsing the cssParms fills in the three current file paths compared below.
			info.updateCssParams(cssParms);
			assertEquals(DeviceFiles.METADATA_PATH, info.getCurrentMetadataFilePath());
			assertEquals(DeviceFiles.SERVICE_PATH, info.getCurrentServiceFilePath());
			assertEquals(DeviceFiles.DTD_PATH, info.getCurrentDTDFilePath());
		}
	}

	@Test
	public void serialInterfaceHasNoExtraParameter() throws CSSException {
		// A device can have an interface with an empty extra-parameter list, and CM_TRUNKING is
		// expected to list exactly two interfaces.
		assertTrue(new RecipeFileManager().getExtraParams("CM_CONVENTIONAL", "SerialConnectionInterface").isEmpty());
		assertEquals(2, new RecipeFileManager().getInterfaces("CM_TRUNKING").size());
	}

	@Test
	public void unknownDeviceIsRefused() throws CSSException {
		try {
			new RecipeFileManager().getExtraParams("NO_SUCH_DEVICE", "EthernetConnectionInterface");
			fail("no recipe expected");
		} catch (CSSException expected) {
			assertEquals("no_recipe_for_device", expected.getMessage());
		}
	}

	@Test(expected = CSSException.class)
	public void cssParmsWithoutPathsAreRefused() throws CSSException {
		// A cssParms string that carries only a dtd entry has no metadata or service path, so
		// parsing throws.
		new VersionInfo().updateCssParams("dtd=/x.dtd");
	}
}
