/*
 * Checks how ServiceInternalFrame drives the ServicePanels nested in its content. RecordingPanel
 * logs each init, decode and closing call into m_calls, and callsOf filters that log by kind.
 * Every frame is built and used on the event thread through invokeAndWait, so the log is complete
 * when the assertions read it. The tests cover init on each show, closing listeners that run only
 * when the adapter really hides the frame, dispose of a shown frame, and real-time data reaching
 * panels inside tabs.
 */
package css.core.screens.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import css.core.protocol.fsp.FspRealTimeDataObject;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

public class ServiceInternalFrameTest {

	/** Calls of init, decode and closing listeners, as "name:what". */
	private final List<String> m_calls = Collections.synchronizedList(new ArrayList<String>());

	/** Whether the closing adapter hides the frame. */
	private volatile boolean m_allowClose;

	/**
	 * Logs each lifecycle call as "name:what", so tests can check both which panels were reached
	 * and in what order.
	 */
	private class RecordingPanel extends ServicePanel {
		private static final long serialVersionUID = 1L;
		private final String m_name;

		RecordingPanel(String name) {
			m_name = name;
		}

		@Override
		public void init() {
			m_calls.add(m_name + ":init");
		}

		@Override
		public void decode(FspRealTimeDataObject data) {
			m_calls.add(m_name + ":decode");
		}

		@Override
		public Set<StatusBarComponent> getStatusBarComponents() {
			return Collections.emptySet();
		}

		@Override
		public FrameClosingListener getFrameClosingListener() {
			// The closing listener logs instead of releasing anything.
			return () -> m_calls.add(m_name + ":close");
		}
	}

	@BeforeClass
	public static void batch() {
		// Batch mode is set once for the class, before any frame is built.
		PnmDialog.setBatchMode();
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Returns the panel names of the logged calls of one kind, in the order they were logged.
	 */
	private List<String> callsOf(String what) {
		List<String> result = new ArrayList<>();
		// Iterating a synchronizedList needs its own lock, because the list locks only single
		// calls.
		synchronized (m_calls) {
			for (String call : m_calls) {
				if (call.endsWith(":" + what)) {
					result.add(call.substring(0, call.indexOf(':')));
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void initOnEachShowAndClosingOnlyWhenReallyHidden() throws Exception {
		// Arrays carry the frame and panels out of the event-thread lambda, and the generic array
		// creation is why the unchecked warning is suppressed.
		final ServiceInternalFrame<RecordingPanel>[] holder = new ServiceInternalFrame[1];
		final RecordingPanel[] panels = new RecordingPanel[3];
		// The tree is parent, then a plain JPanel, then child, then grandchild, so the search for
		// nested panels must pass through a component that is not a ServicePanel.
		onEdt(() -> {
			RecordingPanel parent = new RecordingPanel("parent");
			parent.setLayout(new BorderLayout());
			JPanel plain = new JPanel();
			RecordingPanel child = new RecordingPanel("child");
			RecordingPanel grandChild = new RecordingPanel("grandchild");
			child.add(grandChild);
			plain.add(child);
			parent.add(plain, BorderLayout.CENTER);
			panels[0] = parent;
			panels[1] = child;
			panels[2] = grandChild;
			holder[0] = new ServiceInternalFrame<>(parent, "Test", new InternalFrameAdapter() {
				@Override
				public void internalFrameClosing(InternalFrameEvent e) {
					if (m_allowClose) {
						e.getInternalFrame().setVisible(false);
					}
				}
			});
		});
		ServiceInternalFrame<RecordingPanel> frame = holder[0];
		// Building the frame does not call init. It is called only when the frame is shown.
		assertTrue(m_calls.isEmpty());

		onEdt(() -> frame.setVisible(true));
		// init runs parent first, then deeper panels in tree order.
		assertEquals(java.util.Arrays.asList("parent", "child", "grandchild"), callsOf("init"));
		assertNotNull(panels[2].getSession());
		// The innermost panel shares the frame's session.
		assertSame(frame.getSession(), panels[2].getSession());

		// the adapter refuses: the frame stays and no closing listener runs
		m_allowClose = false;
		// The adapter leaves the frame visible, so no closing listener may run.
		onEdt(frame::doDefaultCloseAction);
		assertTrue(frame.isVisible());
		assertTrue(callsOf("close").isEmpty());

		// the adapter hides: closing listeners run once, children first
		m_allowClose = true;
		onEdt(frame::doDefaultCloseAction);
		assertFalse(frame.isVisible());
		// Closing listeners run children first, the reverse of init.
		assertEquals(java.util.Arrays.asList("grandchild", "child", "parent"), callsOf("close"));

		// shown again: init again on every panel
		onEdt(() -> frame.setVisible(true));
		// Six is three inits from the first show plus three from this one.
		assertEquals(6, callsOf("init").size());

		// a nested panel requests the close: it runs later through the adapter
		onEdt(() -> panels[2].getFrameRequestClosingListener().actionPerformed());
		onEdt(() -> { });
		assertFalse(frame.isVisible());
		// Six closes are three from the earlier close and three from the requested one.
		assertEquals(6, callsOf("close").size());

		// disposing a hidden frame does not run the listeners again
		onEdt(frame::dispose);
		// The frame is already hidden, so dispose adds no closing calls.
		assertEquals(6, callsOf("close").size());
	}

	@Test
	public void disposeOfShownFrameRunsClosingListeners() throws Exception {
		final ServiceInternalFrame<?>[] holder = new ServiceInternalFrame[1];
		onEdt(() -> {
			RecordingPanel parent = new RecordingPanel("parent");
			parent.add(new RecordingPanel("child"));
			// The empty adapter does not hide the frame on a close request, but dispose of a shown
			// frame still runs the listeners, child first.
			holder[0] = new ServiceInternalFrame<>(parent, "Test", new InternalFrameAdapter() { });
			holder[0].setVisible(true);
			holder[0].dispose();
		});
		assertEquals(java.util.Arrays.asList("child", "parent"), callsOf("close"));
	}

	@Test
	public void decodeReachesNestedPanels() throws Exception {
		final ServiceInternalFrame<?>[] holder = new ServiceInternalFrame[1];
		onEdt(() -> {
			RecordingPanel parent = new RecordingPanel("parent");
			// Panels added as tabs are nested ServicePanels too, and decode is expected to reach
			// them.
			ServiceInternalMutableTabbedPanel tabs = new ServiceInternalMutableTabbedPanel();
			tabs.add("One", new RecordingPanel("tab1"));
			tabs.add("Two", new RecordingPanel("tab2"));
			parent.add(tabs);
			holder[0] = new ServiceInternalFrame<>(parent, "Test", new InternalFrameAdapter() { });
			holder[0].dispatchRealTimeData(new FspRealTimeDataObject());
		});
		// decode runs on the parent first, then on the tabs in the order they were added, and the
		// frame is never shown for it.
		assertEquals(java.util.Arrays.asList("parent", "tab1", "tab2"), callsOf("decode"));
		onEdt(holder[0]::dispose);
	}
}
