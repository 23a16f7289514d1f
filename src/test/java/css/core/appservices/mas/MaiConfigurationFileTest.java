/*
 * Checks the Mai lookups that map a device name, optionally with a hardware type, to internal
 * device and service names and a hardware type. Unknown device names, including null, are expected
 * to give null from every getter.
 */
package css.core.appservices.mas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Mai lookups: device name (and hardware type) to internal device and service names.
 */
public class MaiConfigurationFileTest {

	@Test
	public void knownDevices() {
		// Device names are given in upper case, and the internal names come back in lower case.
		assertEquals("cm_trunking", new MaiConfigurationFile("CM_TRUNKING").getInternalDeviceName());
		assertEquals("cm_conventional", new MaiConfigurationFile("CM_CONVENTIONAL").getInternalDeviceName());
		assertEquals("grv8000", new MaiConfigurationFile("GRV8000").getInternalServiceName());
		// With an empty hardware type, the VPM entry still reports its own hardware type "VPM".
		assertEquals("VPM", new MaiConfigurationFile("VPM", "").getHWType());
		// A lower-case device name with hardware type "CM" is expected to report that type.
		assertEquals("CM", new MaiConfigurationFile("grv8000", "CM").getHWType());
	}

	@Test
	public void unknownHardwareTypeFallsBackToTheDeviceEntry() {
		// A hardware type that matches no entry does not fail the lookup, and the plain VPM entry
		// answers instead.
		assertEquals("vpm", new MaiConfigurationFile("VPM", "OTHER").getInternalDeviceName());
	}

	@Test
	public void unknownDeviceGivesNulls() {
		MaiConfigurationFile mai = new MaiConfigurationFile("NO_SUCH_DEVICE");
		assertNull(mai.getInternalDeviceName());
		assertNull(mai.getInternalServiceName());
		assertNull(mai.getHWType());
		// A null device name is expected to give a null result rather than throw.
		assertNull(new MaiConfigurationFile(null).getInternalDeviceName());
	}
}
