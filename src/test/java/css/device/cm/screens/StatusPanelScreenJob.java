package css.device.cm.screens;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import javax.swing.JTable;

import org.junit.Test;

import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * On a stand-in kind (the subclasses), the Service menu's Status Panel Screen shows the
 * device's comparator, power supply and subsite rows, sets the requested state the user picks and
 * follows a subsite trap into its row and the history.
 */
public abstract class StatusPanelScreenJob
{
	/** @return the stand-in kind, the comparator's oid name prefix and the subsite row count */
	protected abstract String kind();

	protected abstract String prefix();

	/**
	 * The total number of rows in the subsite table. It can exceed DeviceStandIn.SUBSITES, and the
	 * extra rows are blank.
	 */
	protected abstract int subsiteRows();

	@Test
	public void statusPanelFollowsTheDevice() throws Exception
	{
		try (DeviceFixture f = DeviceFixture.connect(kind()))
		{
			f.select("Status Panel Screen");
			final CmStatusPanelScreen[] s = new CmStatusPanelScreen[1];
			// The one-element array lets the lambda keep the screen it found. The condition is met
			// once the first read has filled subsite 1, the power supply row and the redundancy
			// label.
			DeviceFixture.waitFor("the screen read", () -> (s[0] = f.find(CmStatusPanelScreen.class)) != null
				&& "Enabled".equals(s[0].m_subsiteTab.m_table.getValueAt(0, 1))
				&& "Enabled".equals(s[0].m_comparatorTab.getCellText(1, 2))
				&& "Active".equals(s[0].m_comparatorTab.m_redundancyLabel.getText()));
			final CmStatusPanelScreen screen = s[0];
			// Swing components are read and changed on the event thread.
			EventQueue.invokeAndWait(() -> {
				ComparatorTab tab = screen.m_comparatorTab;
				assertEquals(f.device.getSnmpValue(prefix() + "ComparatorName", 1), tab.m_comparatorNameLabel.getText());
				assertEquals("Comparator|1|Normal|No Reason|Normal", row(tab, 0));
				assertEquals("Power Supply|1|Enabled|No Reason|", row(tab, 1));
				JTable subsites = screen.m_subsiteTab.m_table;
				assertEquals(subsiteRows(), subsites.getRowCount());
				for (int n = 1; n <= DeviceStandIn.SUBSITES; n++)
				{
					assertEquals("Enabled", subsites.getValueAt(n - 1, 1));
					assertEquals("No Reason", subsites.getValueAt(n - 1, 2));
				}
				assertEquals("no subsite " + (DeviceStandIn.SUBSITES + 1), "", subsites.getValueAt(DeviceStandIn.SUBSITES, 1));
				// Choosing Service here sends the set. The device state then reads 11 and the
				// comparator row shows "Requested By User".
				screen.m_cmReqStateComboBox.setSelectedItem(CmStatusPanelScreen.SERVICE_STATE);
			});
			DeviceFixture.waitFor("Service applied", () -> "11".equals(f.device.getSnmpValue(prefix() + "State", 1))
				&& "Comparator|1|Service|Requested By User|Service".equals(row(screen.m_comparatorTab, 0)));

			f.device.setSubsiteState(3, DeviceStandIn.SS_IP_LINK_FAILED);
			// Subsite 3 is at table row 2. The condition also waits for its history entry to
			// appear.
			DeviceFixture.waitFor("subsite 3 failed", () -> "Critical Malfunction".equals(
				screen.m_subsiteTab.m_table.getValueAt(2, 1)) && historyRow(screen, "Subsite.3") >= 0);
			EventQueue.invokeAndWait(() -> {
				assertEquals("Subsite Link Down", screen.m_subsiteTab.m_table.getValueAt(2, 2));
				JTable history = screen.m_historyTab.m_table;
				int row = historyRow(screen, "Subsite.3");
				assertEquals("Critical Malfunction|Subsite Link Down",
					history.getValueAt(row, 3) + "|" + history.getValueAt(row, 4));
				// The first read fills the rows without adding history entries, so only the trap
				// for subsite 3 is logged.
				assertEquals("the first read added no subsite to the history", -1, historyRow(screen, "Subsite.1"));
			});
		}
	}

	private static String row(ComparatorTab tab, int row)
	{
		// Joins every cell of the row with '|', for example "Comparator|1|Normal|No
		// Reason|Normal". An empty cell still leaves its separator.
		StringBuilder text = new StringBuilder(tab.getCellText(row, 0));
		for (int column = 1; column < tab.getColumnCount(); column++)
		{
			text.append('|').append(tab.getCellText(row, column));
		}
		return text.toString();
	}

	private static int historyRow(CmStatusPanelScreen screen, String item)
	{
		JTable history = screen.m_historyTab.m_table;
		// Returns the first history row whose column 2 equals the item, or -1 when there is none.
		for (int row = 0; row < history.getRowCount(); row++)
		{
			if (item.equals(history.getValueAt(row, 2)))
			{
				return row;
			}
		}
		return -1;
	}
}
