/*
 * Exercises the Channel Number screen without a device by calling its update callbacks with code 0
 * and calling userRequest directly. Dialogs are kept in batch mode.
 */
package css.device.cm.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

/**
 * The OK press sets a channel only for a valid number, and the restart shows it as current.
 */
public class CmChannelNumberTest
{
	@BeforeClass
	public static void batchMode()
	{
		PnmDialog.setBatchMode();
	}

	@Test
	public void okSendsOnlyValidChannels()
	{
		CmChannelNumber screen = new CmChannelNumber();
		screen.updateCurrentChannelNumber(0, new Integer[] {12});
		assertEquals("12", screen.m_currentChannelLbl.getText());
		screen.m_newChannelFld.setText("abc");
		// Non-numeric input and 0 are both rejected, so userRequest returns false and nothing is
		// sent.
		assertFalse(screen.userRequest());
		screen.m_newChannelFld.setText("0");
		assertFalse(screen.userRequest());
		// Surrounding spaces are ignored: " 45 " is accepted and getChannelNumber returns 45.
		screen.m_newChannelFld.setText(" 45 ");
		assertTrue(screen.userRequest());
		assertEquals(Integer.valueOf(45), screen.getChannelNumber());
		screen.updateChannelNumber(0, Integer.valueOf(45));
		// The current channel label shows 45 only after both the set answer and the reset answer
		// have arrived.
		screen.updateResetDependencies(0);
		assertEquals("45", screen.m_currentChannelLbl.getText());
	}
}
