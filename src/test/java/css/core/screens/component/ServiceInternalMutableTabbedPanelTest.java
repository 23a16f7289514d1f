/*
 * Checks that the tabbed panel tells tabs implementing StateResponder, through their
 * StateChangeListener, when the selection leaves or reaches them. The panel is built and shown in
 * a real frame on the event thread. Every Tab appends "name:state" to one shared log, so the log's
 * order is the order of notifications. The plain JPanel tab is never told anything, so selecting
 * it logs only the outgoing tab's UNSELECTED.
 */
package css.core.screens.component;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

public class ServiceInternalMutableTabbedPanelTest {

	@BeforeClass
	public static void batch() {
		PnmDialog.setBatchMode();
	}

	private static class Tab extends JPanel implements StateResponder {
		private static final long serialVersionUID = 1L;
		private final String m_name;
		private final List<String> m_log;

		Tab(String name, List<String> log) {
			m_name = name;
			m_log = log;
		}

		@Override
		public StateChangeListener getStateChangeListener() {
			return state -> m_log.add(m_name + ":" + state);
		}
	}

	@Test
	public void tabsAreToldWhenSelectedAndUnselected() throws Exception {
		List<String> log = new ArrayList<>();
		// One-element arrays let the lambdas run by invokeAndWait hand the frame and panel back to
		// the test thread, since captured locals must be effectively final.
		JFrame[] frame = new JFrame[1];
		ServiceInternalMutableTabbedPanel[] tabs = new ServiceInternalMutableTabbedPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			tabs[0] = new ServiceInternalMutableTabbedPanel();
			tabs[0].add("One", new Tab("one", log));
			tabs[0].add("Two", new Tab("two", log));
			tabs[0].add("Plain", new JPanel());
			frame[0] = new JFrame();
			frame[0].add(tabs[0]);
			frame[0].pack();
			frame[0].setVisible(true);
		});
		try {
			// the first tab was selected while nothing showed: nobody was told
			assertEquals("[]", log.toString());
			SwingUtilities.invokeAndWait(() -> tabs[0].setSelectedIndex(1));
			assertEquals("[one:UNSELECTED, two:SELECTED]", log.toString());
			SwingUtilities.invokeAndWait(() -> tabs[0].setSelectedIndex(2));
			assertEquals("[one:UNSELECTED, two:SELECTED, two:UNSELECTED]", log.toString());
		} finally {
			// Disposal runs on the event thread even when an assertion fails, so a failing run
			// leaves no frame open.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
