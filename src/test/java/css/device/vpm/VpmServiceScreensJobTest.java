/*
 * Repeats CommonScreensJobTest's version and status report checks against a fixture connected as
 * "vpm". The shared CommonVersionScreen must show "VPM" and the default versions, and the
 * CommonStatusReportPanel must report a running VPM. One fixture is opened before the class and
 * closed after it. Both screens are opened in one test, one after the other, so the second
 * selection runs with the version screen already open.
 */
package css.device.vpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import css.device.common.screens.CommonStatusReportPanel;
import css.device.common.screens.CommonVersionScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DeviceFiles;
import standin.DeviceFixture;

/**
 * The VPM device's Version and Status Report screens opened from its Service menu against a vpm
 * stand-in.
 */
public class VpmServiceScreensJobTest
{
	private static DeviceFixture c_fixture;

	@BeforeClass
	public static void connect() throws Exception
	{
		c_fixture = DeviceFixture.connect("vpm");
	}

	@AfterClass
	public static void close() throws Exception
	{
		c_fixture.close();
	}

	@Test
	public void versionAndStatusReportShowTheVpm() throws Exception
	{
		c_fixture.select("Version Screen");
		// find returns null until the screen exists, so the check is polled.
		DeviceFixture.waitFor("version screen", () -> c_fixture.find(CommonVersionScreen.class) != null);
		CommonVersionScreen version = c_fixture.find(CommonVersionScreen.class);
		assertEquals("VPM", version.m_deviceNameLbl.getText());
		assertEquals(DeviceFiles.DEFAULT_METADATA_VERSION, version.m_metadataVersionLbl.getText());
		assertEquals(DeviceFiles.DEFAULT_SERVICE_VERSION, version.m_serviceVersionLbl.getText());

		c_fixture.select("Status Report Screen");
		// find is called twice on each poll; the panel must both exist and have finished loading
		// before its text is read.
		DeviceFixture.waitFor("status report", () -> c_fixture.find(CommonStatusReportPanel.class) != null
				&& !c_fixture.find(CommonStatusReportPanel.class).isLoading());
		String report = c_fixture.find(CommonStatusReportPanel.class).getReportText();
		assertTrue(report, report.contains("status [device = VPM]"));
		// Unlike the trunk check, this one does not match the indentation of the state line.
		assertTrue(report, report.contains("state: running"));
	}
}
