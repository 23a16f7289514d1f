package css.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import pnm.ui.PnmSplash;
import pnm.ui.UIWindow;
import pnm.util.EngineUtilities;
import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * The start shows the main window, connects to the device and adds its Service menu.
 */
public class CssMainTest
{
	@Test(timeout = 60000)
	public void startConnectsToTheDeviceAndShowsItsServiceMenu() throws Exception
	{
		try (DeviceStandIn device = DeviceFixture.startDevice("trunk"))
		{
			CssMain.main(new String[0]);
			UIWindow window = EngineUtilities.getMainApplicationWindow();
			assertTrue(window.isVisible());
			assertNotNull(window.getMenuItem("Status Panel Screen"));
			assertNotNull(window.getMenuItem("Local_Status_Screen"));
			assertNotNull(window.getMenuItem("Help_Topics"));
			// Expects at least two entries in the metadata cache folder under css.home once the
			// connection is made.
			assertTrue(new File(System.getProperty("css.home"), "metadata").list().length >= 2);
			window.dispose();
		}
	}

	@Test
	public void splashWithoutItsImageStillShows()
	{
		PnmSplash.create("CSS", "1.0", "2026", new File("no_such_splash.png").getPath());
		PnmSplash.update("splash_settings", 10);
		PnmSplash.destroy();
		PnmSplash.removeSplash();
	}
}
