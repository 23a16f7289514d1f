/*
 * Builds a TrunkCmStatusPanelScreen inside a UIInternalFrame for each test, without a device, and
 * drives it by calling its update callbacks with a return code and one-element Integer arrays.
 * setUp switches dialogs to GUI mode and installs a dispatcher that records only error messages in
 * m_errors. tearDown restores the previous dispatcher and batch mode. The tests cover the
 * redundancy state, when the requested state must be sent, failed answers, trap dispatch and the
 * history log.
 */
package css.device.cm.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pnm.ui.PnmDialog;
import pnm.ui.PnmDialogDispatcher;
import pnm.ui.UIInternalFrame;

/**
 * Rules of the status panel screen: conditions of the listener rows, the requested-state set, the
 * equipment trap dispatch into its row and history, and the error popup of the subsite update.
 */
public class CmStatusPanelScreenTest
{
	/**
	 * Gives each test a new folder that is removed after it.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private final List<String> m_errors = new ArrayList<String>();
	private PnmDialogDispatcher m_oldDispatcher;
	private UIInternalFrame m_window;
	private TrunkCmStatusPanelScreen m_screen;

	@Before
	public void setUp()
	{
		PnmDialog.setGUIMode();
		// Kept so that tearDown can put it back.
		m_oldDispatcher = PnmDialog.getDispatcher();
		PnmDialog.setDispatcher(new PnmDialogDispatcher()
		{
			public void dispatchInfo(String message)
			{
			}

			public void dispatchWarning(String message, boolean modal)
			{
			}

			public void dispatchError(String message)
			{
				m_errors.add(message);
			}
		});
		m_window = new UIInternalFrame("Status Panel Screen");
		m_screen = new TrunkCmStatusPanelScreen();
		m_screen.buildScreen(m_window);
		m_window.getContentPane().add(m_screen);
		m_window.setVisible(true);
	}

	@After
	public void tearDown()
	{
		PnmDialog.setDispatcher(m_oldDispatcher);
		PnmDialog.setBatchMode();
	}

	@Test
	public void subsitesAreReadUnlessTheComparatorIsStandby()
	{
		// Before any redundancy answer, the screen counts itself active. A value of 2 makes it
		// standby with the label "Standby", and 1 makes it active again.
		assertTrue("unknown redundancy state counts as active", m_screen.isActive());
		m_screen.updateCmRedAgent(0, new Integer[] {2});
		assertFalse(m_screen.isActive());
		assertEquals("Standby", m_screen.m_comparatorTab.m_redundancyLabel.getText());
		m_screen.updateCmRedAgent(0, new Integer[] {1});
		assertTrue(m_screen.isActive());
	}

	@Test
	public void requestedStateIsSetOnlyWhenTheUserChangesIt()
	{
		assertFalse("nothing read yet", m_screen.isSetRequired());
		// The state value 9 read here appears as Normal, both in the combo box and in column 2 of
		// the comparator row.
		m_screen.updateCmParams(0, new Integer[] {1}, new Integer[] {9}, new Integer[] {1}, new Integer[] {9});
		assertEquals("Normal", m_screen.m_cmReqStateComboBox.getSelectedItem());
		assertEquals("Normal", m_screen.m_comparatorTab.getCellText(0, 2));
		// A selection made by the screen while showing a read value does not mark a set as
		// required. Only the user's selection does.
		assertFalse("the screen's own selection sends nothing", m_screen.isSetRequired());

		m_screen.m_cmReqStateComboBox.setSelectedItem("Service");
		assertTrue(m_screen.isSetRequired());
		// For Service, the set values are the instance "1" and the state "11".
		String [] values = m_screen.getCmReqState();
		assertEquals("1", values[0]);
		assertEquals("11", values[1]);

		// A successful answer clears the pending set and shows Service in column 4.
		m_screen.updateCmReqState(0);
		assertFalse(m_screen.isSetRequired());
		assertEquals("Service", m_screen.m_comparatorTab.getCellText(0, 4));
	}

	@Test
	public void failedRequestedStateSetRestoresTheSelection()
	{
		m_screen.updateCmParams(0, new Integer[] {1}, new Integer[] {9}, new Integer[] {1}, new Integer[] {9});
		m_screen.m_cmReqStateComboBox.setSelectedItem("Service");
		// A failed answer with code 2002 puts the combo box back to the read value, clears the
		// pending set and shows one error.
		m_screen.updateCmReqState(2002);
		assertEquals("Normal", m_screen.m_cmReqStateComboBox.getSelectedItem());
		assertFalse(m_screen.isSetRequired());
		assertEquals(1, m_errors.size());
	}

	@Test
	public void subsiteUpdateErrorShowsPopupAndUnlocks()
	{
		m_window.lockWindow();
		// An error answer with null arrays must still unlock the window and show exactly one
		// error.
		m_screen.updateSSParams(1005, null, null, null);
		assertEquals(1, m_errors.size());
		assertFalse(m_window.isLocked());
	}

	@Test
	public void equipmentTrapUpdatesItsRow()
	{
		// The power supply row is read first, so the trap for instance 1 rewrites row 1. It also
		// adds a history entry named "Power Supply.1" in column 2.
		m_screen.updatePSParams(0, new Integer[] {1}, new Integer[] {3}, new Integer[] {1});
		m_screen.dispatchTrap(new String[] {"cmPwrSupplyInstanceID", "cmPwrSupplyState", "cmPwrSupplyCause"},
			new Object[] {Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(6)});
		assertEquals("Power Supply", m_screen.m_comparatorTab.getCellText(1, 0));
		assertEquals("Critical Malfunction", m_screen.m_comparatorTab.getCellText(1, 2));
		assertEquals("Input Power Failure", m_screen.m_comparatorTab.getCellText(1, 3));
		assertEquals("Power Supply.1", m_screen.m_historyTab.m_table.getValueAt(0, 2));
	}

	@Test
	public void closingStopsTheHistoryLog() throws Exception
	{
		File log = m_folder.newFile("history.txt");
		assertTrue(m_screen.m_historyTab.startLogging(log));
		// After this real-time fan update the log is closed and logging has stopped. The file
		// holds the subsite tab header and the fan row with its state and cause.
		m_screen.realTimeUpdate("cm", "cmFanState.1", "5", "now", "5");
		assertTrue(m_screen.isLogClosed());
		assertFalse(m_screen.m_historyTab.isLogging());
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Subsite Tab Information"));
		assertTrue(text, text.contains("Fan.1\tWarning Malfunction\tOver Temperature"));
	}
}
