package css.device.cm.common.component.localstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import css.core.screens.component.control.StartStopServiceButton.Action;
import css.device.cm.common.component.localstatus.table.Column;
import css.device.cm.common.component.localstatus.table.SubsiteStateTable;
import pnm.ui.PnmDialog;
import pnm.ui.PnmDialogDispatcher;
import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * On a stand-in kind (the subclasses), the Service menu's Local Status Screen fills its
 * labels and subsite rows from the live frames; force vote, Update IP Link Delay and the V.52 test
 * pattern reach the stand-in and show back; a lost-link error frame closes the window.
 */
public abstract class LocalStatusScreenJob
{
	/** @return the stand-in kind */
	protected abstract String kind();

	/** @return "caption=value" of each state label the kind shows, in order, on a fresh stand-in */
	protected abstract String[] labels();

	/** @return the subsite rows of the table */
	protected abstract int subsiteRows();

	/** Cases of the kind alone, on the open screen before it closes. */
	protected void kindCases(DeviceFixture f, LocalStatusView view) throws Exception
	{
	}

	@Test
	public void localStatusFollowsTheDevice() throws Exception
	{
		// The fixture closes on leaving the block; the finally block puts back batch mode and
		// removes the dispatcher, even on failure.
		try (DeviceFixture f = DeviceFixture.connect(kind()))
		{
			final List<String> popups = Collections.synchronizedList(new ArrayList<String>());
			PnmDialog.setGUIMode();
			// Collects popup texts so the test can check them with no dialog shown.
			PnmDialog.setDispatcher(new PnmDialogDispatcher()
			{
				public void dispatchInfo(String message)
				{
					popups.add(message);
				}

				public void dispatchWarning(String message, boolean modal)
				{
					popups.add(message);
				}

				public void dispatchError(String message)
				{
					popups.add(message);
				}
			});
			f.select("Local_Status_Screen");
			final LocalStatusView[] v = new LocalStatusView[1];
			// The last label is the one waited for: once it matches, the first frames have filled
			// the labels.
			final String last = labels()[labels().length - 1];
			// The one-element array lets the lambda set the view it finds.
			DeviceFixture.waitFor("the first frames", () -> (v[0] = f.find(LocalStatusView.class)) != null
				&& row(v[0], 6).startsWith("6|Subsite 6|Idle|40|") && last.equals(label(v[0], last)));
			final LocalStatusView view = v[0];
			final SubsiteStateTable table = DeviceFixture.find(view, SubsiteStateTable.class);
			// Swing components are read and clicked on the event thread.
			EventQueue.invokeAndWait(() -> {
				for (String label : labels())
				{
					assertEquals(label, label(view, label));
				}
				assertEquals(subsiteRows(), table.getRowCount());
				assertEquals("1|Subsite 1|FDMA Voice|15|false|Voted FDMA|false", row(view, 1));
				assertEquals("2|Subsite 2|Idle|20|false|Not Voted|false", row(view, 2));
				// Row 7 has no subsite data: empty text cells, false flags.
				assertEquals("7||||false||false", row(view, 7));
				assertEquals("1", valueAfter(view, " Active Subsites"));
				// each column's editor carries that column's enabled flag (the text columns are not enabled)
				assertFalse(((DefaultCellEditor) table.getCellEditor(0, 0)).getComponent().isEnabled());
				click(table, 2, Column.FORCE_VOTE);
			});
			// Waits until the device, the label and the row flag all show the vote.
			DeviceFixture.waitFor("subsite 2 force voted", () -> f.device.isForceVoted(2)
				&& "2".equals(valueAfter(view, "Force Voted Subsite")) && row(view, 2).endsWith("|true"));

			// A failed IP link makes the link delay update fail and name subsite 4 in the popup.
			f.device.setSubsiteState(4, DeviceStandIn.SS_IP_LINK_FAILED);
			DeviceFixture.waitFor("subsite 4 failed", () -> row(view, 4).startsWith("4|Subsite 4|IP Link Failed|"));
			EventQueue.invokeAndWait(() -> button(view, UpdateLinkDelayButton.class).doClick());
			DeviceFixture.waitFor("the link delay popup", () -> popups.contains(
				"Unable to update the link delay of subsite(s) 4."));
			assertEquals(1, f.device.getLinkDelayUpdates());

			// The same button starts and stops the pattern; its action flips after each change.
			final V52TestPatternButton v52 = DeviceFixture.find(view, V52TestPatternButton.class);
			EventQueue.invokeAndWait(() -> button(view, V52TestPatternButton.class).doClick());
			DeviceFixture.waitFor("V.52 on", () -> f.device.isV52Active() && v52.getActiveAction() == Action.STOP
				&& "Disabled and V.52 active".equals(valueAfter(view, "Comparator State")));
			EventQueue.invokeAndWait(() -> button(view, V52TestPatternButton.class).doClick());
			DeviceFixture.waitFor("V.52 off", () -> !f.device.isV52Active() && v52.getActiveAction() == Action.START
				&& "Enabled".equals(valueAfter(view, "Comparator State")));

			kindCases(f, view);
			// Taken before the error frame, which closes the window.
			final JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view);
			// The error frame must both hide the window and end the FSP session.
			f.device.sendStatusError(-262160);
			DeviceFixture.waitFor("the frame closed", () -> !frame.isVisible() && f.device.getFspSessionCount() == 0);
			assertTrue(popups.toString(), popups.contains("The connection to the comparator was lost. The window will close."));
		}
		finally
		{
			PnmDialog.setDispatcher(null);
			PnmDialog.setBatchMode();
		}
	}

	/** @return the cells of a subsite's row joined by "|" */
	private static String row(LocalStatusView view, int subsite)
	{
		JTable table = DeviceFixture.find(view, SubsiteStateTable.class);
		StringBuilder text = new StringBuilder();
		for (int column = 0; column < table.getColumnCount(); column++)
		{
			// Table rows start at 0, subsites at 1; no separator before the first column.
			text.append(column == 0 ? "" : "|").append(table.getValueAt(subsite - 1, column));
		}
		return text.toString();
	}

	/** @return "caption=value" of the state label of the caption in "caption=..." */
	private static String label(LocalStatusView view, String captionAndValue)
	{
		String caption = captionAndValue.substring(0, captionAndValue.indexOf('='));
		// Returns the same "caption=value" shape as labels() so the two compare directly.
		return caption + "=" + valueAfter(view, caption);
	}

	/** @return the text of the label that follows the caption label */
	protected static String valueAfter(Container c, String caption)
	{
		List<JLabel> labels = new ArrayList<JLabel>();
		collect(c, labels);
		// A caption that is the last label has no value after it.
		for (int i = 0; i + 1 < labels.size(); i++)
		{
			if (caption.equals(labels.get(i).getText()))
			{
				return labels.get(i + 1).getText();
			}
		}
		// A readable text instead of null, so a failing assert shows which caption was missing.
		return "no label " + caption;
	}

	private static void collect(Component c, List<JLabel> labels)
	{
		if (c instanceof JLabel)
		{
			labels.add((JLabel) c);
		}
		// Depth first, so labels keep their order in the component tree.
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
		{
			collect(child, labels);
		}
	}

	private static JButton button(LocalStatusView view, Class<? extends Component> type)
	{
		// The button inside the first component of the given type.
		return DeviceFixture.find(DeviceFixture.find(view, type), JButton.class);
	}

	/** Presses, releases and clicks the mouse on a subsite's cell as a user does (on the laid-out window). */
	private static void click(SubsiteStateTable table, int subsite, Column column)
	{
		// Lays out the window so the cell rectangle matches where the cell is drawn.
		SwingUtilities.getAncestorOfClass(JInternalFrame.class, table).validate();
		Rectangle cell = table.getCellRect(subsite - 1, table.convertColumnIndexToView(
			table.getColumnModel().getColumnIndex(column.getName())), false);
		int x = (int) cell.getCenterX();
		int y = (int) cell.getCenterY();
		long now = System.currentTimeMillis();
		// Press, release and click in that order, one click with button 1, as the table expects
		// from a real click.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
		{
			table.dispatchEvent(new MouseEvent(table, id, now, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1));
		}
	}
}
