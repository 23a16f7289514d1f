/*
 * Drives a CommonNewVlanScreen with no device behind it. It feeds one set of VLAN values through
 * updateVlan, then edits the check box and the ID field directly. It checks the change flags, the
 * two-element values Apply would send, and that an out-of-range ID makes the input invalid and no
 * longer counts as a change.
 */
package css.device.common.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

/**
 * Apply sends only valid input and only the settings the user changed.
 */
public class CommonNewVlanScreenTest
{
	/**
	 * Batch mode is set once before the test so no dialog the screen raises can block the run.
	 */
	@BeforeClass
	public static void batchMode()
	{
		PnmDialog.setBatchMode();
	}

	@Test
	public void applySendsOnlyChangedValidSettings()
	{
		CommonNewVlanScreen screen = new CommonNewVlanScreen();
		assertFalse("nothing read yet", screen.isInputValid());
		screen.updateVlan(0, new Integer[] {1}, new Integer[] {2}, new Integer[] {100}, new Integer[] {3});
		// The values read become the baseline that the change checks compare against, so right
		// after the read nothing counts as changed.
		assertTrue(screen.isInputValid());
		assertFalse(screen.isVlanEnableChanged());
		assertFalse(screen.isVlanIdChanged());
		assertFalse(screen.isVlanPriorityChanged());

		screen.m_vlanEnableChk.setSelected(true);
		screen.m_vlanIdFld.setText("200");
		assertTrue(screen.isVlanEnableChanged());
		assertTrue(screen.isVlanIdChanged());
		assertFalse(screen.isVlanPriorityChanged());
		// Each getter returns two elements, and the second one follows the edited widget: the
		// enable box gives "1" and the ID field gives "200".
		assertArrayEquals(new String[] {"1", "1"}, screen.getVlanEnable());
		assertArrayEquals(new String[] {"1", "200"}, screen.getVlanId());

		// 4095 is rejected as input, and an invalid ID also stops counting as changed, so Apply
		// would not send it.
		screen.m_vlanIdFld.setText("4095");
		assertFalse(screen.isInputValid());
		assertFalse(screen.isVlanIdChanged());
	}
}
