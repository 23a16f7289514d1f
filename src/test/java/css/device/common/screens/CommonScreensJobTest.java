/*
 * Opens the Version, Status Report and Vlan screens from the Service menu through one shared
 * DeviceFixture connected as "trunk", and checks what each one shows. The version labels are
 * compared with the DeviceFiles defaults, the report is checked for text, and the VLAN ID is read
 * from and written back to the device's SNMP value. The fixture is connected once before all tests
 * and closed after them, so the tests share one window and device. Each screen loads
 * asynchronously, so every test polls with DeviceFixture.waitFor instead of reading at once.
 */
package css.device.common.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DeviceFiles;
import standin.DeviceFixture;

/**
 * The Version, Status Report and Vlan screens opened from the Service menu against a trunk
 * stand-in.
 */
public class CommonScreensJobTest
{
	/**
	 * Shared by all tests; set in connect and released in close.
	 */
	private static DeviceFixture c_fixture;

	@BeforeClass
	public static void connect() throws Exception
	{
		c_fixture = DeviceFixture.connect("trunk");
	}

	@AfterClass
	public static void close() throws Exception
	{
		c_fixture.close();
	}

	@Test
	public void versionScreenShowsTheDeviceVersions() throws Exception
	{
		c_fixture.select("Version Screen");
		// The screen appears asynchronously after the menu selection, so find is polled until it
		// returns non-null.
		DeviceFixture.waitFor("version screen", () -> c_fixture.find(CommonVersionScreen.class) != null);
		CommonVersionScreen screen = c_fixture.find(CommonVersionScreen.class);
		assertEquals("CM_TRUNKING", screen.m_deviceNameLbl.getText());
		assertEquals(DeviceFiles.DEFAULT_METADATA_VERSION, screen.m_metadataVersionLbl.getText());
		assertEquals(DeviceFiles.DEFAULT_SERVICE_VERSION, screen.m_serviceVersionLbl.getText());
	}

	@Test
	public void statusReportScreenShowsTheDeviceStatusFile() throws Exception
	{
		c_fixture.select("Status Report Screen");
		// Finding the panel is not enough; the report text is read only once isLoading turns
		// false.
		DeviceFixture.waitFor("status report", () -> {
			CommonStatusReportPanel panel = c_fixture.find(CommonStatusReportPanel.class);
			return panel != null && !panel.isLoading();
		});
		String report = c_fixture.find(CommonStatusReportPanel.class).getReportText();
		assertTrue(report, report.contains("status [device = CM_TRUNKING]"));
		// The four leading spaces are part of the expected text, so the item line must be indented
		// exactly this way.
		assertTrue(report, report.contains("    state: running"));
		// A valid status file must produce no DTD mismatch line; CommonStatusReportPanelTest
		// checks the failing case.
		assertFalse(report, report.contains("does not match"));
	}

	@Test
	public void vlanScreenShowsAndSetsTheDeviceVlan() throws Exception
	{
		c_fixture.select("Vlan Screen");
		// An enabled Apply button is taken as the sign that the screen has finished reading its
		// settings.
		DeviceFixture.waitFor("vlan settings", () -> {
			CommonNewVlanScreen vlan = c_fixture.find(CommonNewVlanScreen.class);
			return vlan != null && vlan.m_applyBtn.isEnabled();
		});
		final CommonNewVlanScreen screen = c_fixture.find(CommonNewVlanScreen.class);
		// Before any edit, the field must match the device's vlanId value at index 1.
		assertEquals(c_fixture.device.getSnmpValue("vlanId", 1), screen.m_vlanIdFld.getText());

		// The edit and the click run on the event dispatch thread, and invokeAndWait returns only
		// after both are done.
		EventQueue.invokeAndWait(() -> {
			screen.m_vlanIdFld.setText("321");
			screen.m_applyBtn.doClick();
		});
		// The set reaches the device asynchronously. The device value is polled first, then the
		// screen's current label, which must show the value read back after the set.
		DeviceFixture.waitFor("vlan id set", () -> "321".equals(c_fixture.device.getSnmpValue("vlanId", 1)));
		DeviceFixture.waitFor("vlan id read back", () -> screen.m_currentLbl.getText().contains("VLAN ID 321"));
	}
}
