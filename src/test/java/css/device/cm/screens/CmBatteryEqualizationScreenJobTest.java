package css.device.cm.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DeviceFixture;

/**
 * The Battery Equalization screen opened from the Service menu against a trunk stand-in:
 * it opens only over a serial line, shows the battery type and equalization state, and its
 * button switches equalization.
 */
public class CmBatteryEqualizationScreenJobTest
{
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

	private static CmBatteryEqualizationScreen screen()
	{
		return c_fixture.find(CmBatteryEqualizationScreen.class);
	}

	private static void press() throws Exception
	{
		EventQueue.invokeAndWait(() -> screen().m_butBattery.doClick());
	}

	@Test
	public void opensOverTheSerialLineShowsAndSwitchesEqualization() throws Exception
	{
		// Kept so the real port can be restored after the first attempt.
		String serialPort = System.getProperty("css.device.serial.port");
		// port 1: nothing listens there, and no local connection can take it as its own port
		System.setProperty("css.device.serial.port", "1");
		c_fixture.select("Battery Equalization Screen");
		// Checked on the event thread, after anything the select queued there.
		EventQueue.invokeAndWait(() -> assertNull("no serial line, no screen", screen()));

		// The property must be set for the run, because setProperty rejects a null value.
		System.setProperty("css.device.serial.port", serialPort);
		c_fixture.select("Battery Equalization Screen");
		assertFalse(c_fixture.device.isEqualizationOn());
		// The button is enabled only once the battery values have been read.
		DeviceFixture.waitFor("battery values", () -> screen() != null && screen().m_butBattery.isEnabled());
		assertEquals(c_fixture.device.getBatteryType(), screen().m_batteryTypeLbl.getText());
		assertEquals(CmBatteryEqualizationScreen.OFF_TEXT, screen().m_equalizationLbl.getText());

		press();
		// Both the device and the label must change. The button then offers the opposite switch.
		DeviceFixture.waitFor("equalization on", () -> c_fixture.device.isEqualizationOn()
				&& CmBatteryEqualizationScreen.ON_TEXT.equals(screen().m_equalizationLbl.getText()));
		assertEquals(CmBatteryEqualizationScreen.TURN_OFF_TEXT, screen().m_butBattery.getText());
		press();
		DeviceFixture.waitFor("equalization off", () -> !c_fixture.device.isEqualizationOn()
				&& CmBatteryEqualizationScreen.OFF_TEXT.equals(screen().m_equalizationLbl.getText()));
		assertTrue(screen().m_butBattery.isEnabled());
	}
}
