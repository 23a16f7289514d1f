/*
 * Builds the Battery Equalization screen with no device and feeds it status and set answers
 * directly. It checks the equalization flag, the button text, the state label and whether the
 * button is enabled. Batch mode is set once so that no dialogs appear.
 */
package css.device.cm.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

/**
 * The equalization state the battery button rows depend on.
 */
public class CmBatteryEqualizationScreenTest
{
	@BeforeClass
	public static void batchMode()
	{
		PnmDialog.setBatchMode();
	}

	@Test
	public void statusAnswerDecidesWhichCommandTheButtonSends()
	{
		CmBatteryEqualizationScreen screen = new CmBatteryEqualizationScreen();
		// A status answer of "ON" with code 0 turns the flag on, and the button then offers to
		// turn equalization off.
		screen.updateBatteryEqualization(0, "ON");
		assertTrue(screen.isBatteryEqualizationOn());
		assertEquals(CmBatteryEqualizationScreen.TURN_OFF_TEXT, screen.m_butBattery.getText());
		// A set with code 0 flips the state, here from on to off.
		screen.updateBatteryEqualizationSet(0);
		assertFalse(screen.isBatteryEqualizationOn());
		assertEquals("Off", screen.m_equalizationLbl.getText());
		screen.updateBatteryEqualizationSet(1006);
		assertFalse("a failed switch keeps the state", screen.isBatteryEqualizationOn());
		screen.updateBatteryEqualization(0, "EQUALIZATION OFF");
		assertFalse(screen.isBatteryEqualizationOn());
		assertTrue(screen.m_butBattery.isEnabled());
		// A status answer that matches no known state disables the button.
		screen.updateBatteryEqualization(0, "garbage");
		assertFalse(screen.m_butBattery.isEnabled());
	}
}
