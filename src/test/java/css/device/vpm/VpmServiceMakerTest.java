/*
 * Connects a DeviceFixture as "vpm" and checks that the active service maker is a VpmServiceMaker.
 * The Service menu must enable the version and status report items and must lack two other screen
 * items. Selecting Version Screen must open a visible internal frame with that title. The
 * try-with-resources closes the fixture even when an assertion fails, and the 60-second timeout
 * bounds the connect and the wait together.
 */
package css.device.vpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JInternalFrame;

import org.junit.Test;

import css.core.util.CSSUtilities;
import standin.DeviceFixture;

/**
 * Connecting to a VPM starts the VPM service and its Service menu holds the VPM items only.
 */
public class VpmServiceMakerTest
{
	@Test(timeout = 60000)
	public void vpmServiceMenuHoldsItsItems() throws Exception
	{
		try (DeviceFixture fixture = DeviceFixture.connect("vpm"))
		{
			assertTrue(CSSUtilities.getServiceMaker() instanceof VpmServiceMaker);
			assertTrue(fixture.window.getMenuItem("Version Screen").isEnabled());
			assertTrue(fixture.window.getMenuItem("Status Report Screen").isEnabled());
			assertEquals("Status Report Screen", fixture.window.getMenuItem("Status Report Screen").getText());
			// getMenuItem yields null for an item the menu does not hold, so these two lines
			// assert absence.
			assertNull(fixture.window.getMenuItem("Status Panel Screen"));
			assertNull(fixture.window.getMenuItem("Local_Status_Screen"));

			fixture.select("Version Screen");
			DeviceFixture.waitFor("VPM version screen", () -> {
				// The frame is found by its title among the navigator's internal frames, and it
				// must also be visible.
				for (JInternalFrame frame : fixture.window.getNavigator().getAllFrames())
				{
					if ("Version Screen".equals(frame.getTitle()) && frame.isVisible())
					{
						return true;
					}
				}
				return false;
			});
		}
	}
}
