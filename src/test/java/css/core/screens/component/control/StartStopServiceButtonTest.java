/*
 * Checks that StartStopServiceButton sends clicks of its inner button to the listener registered
 * for the active action, and swaps label and tooltip along with it. The anonymous subclass empties
 * init and decode, so no device data takes part. Building, switching and clicking all run on the
 * event thread. The listeners append to one list, whose order records which action each click
 * reached.
 */
package css.core.screens.component.control;

import static org.junit.Assert.assertEquals;

import css.core.protocol.fsp.FspRealTimeDataObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

public class StartStopServiceButtonTest {

	@BeforeClass
	public static void batch() {
		PnmDialog.setBatchMode();
	}

	@Test
	public void clicksGoToTheActiveAction() throws Exception {
		List<String> clicks = new ArrayList<>();
		// One-element array so the button built inside the lambda can be read back on the test
		// thread.
		StartStopServiceButton[] holder = new StartStopServiceButton[1];
		SwingUtilities.invokeAndWait(() -> {
			StartStopServiceButton button = new StartStopServiceButton("Start it", "Stop it") {
				private static final long serialVersionUID = 1L;

				@Override
				public void init() {
				}

				@Override
				public void decode(FspRealTimeDataObject data) {
				}
			};
			button.setToolTipText("starts", StartStopServiceButton.Action.START);
			button.setToolTipText("stops", StartStopServiceButton.Action.STOP);
			button.addActionListener(e -> clicks.add("start"), StartStopServiceButton.Action.START);
			button.addActionListener(e -> clicks.add("stop"), StartStopServiceButton.Action.STOP);
			holder[0] = button;
		});
		StartStopServiceButton button = holder[0];
		assertEquals("Start it", button.getButton().getText());
		// getToolTipText on the wrapper gives the text set for the active action, and START is
		// active before any setActiveAction call.
		assertEquals("starts", button.getToolTipText());

		SwingUtilities.invokeAndWait(button.getButton()::doClick);
		assertEquals("[start]", clicks.toString());

		SwingUtilities.invokeAndWait(() -> button.setActiveAction(StartStopServiceButton.Action.STOP));
		assertEquals("Stop it", button.getButton().getText());
		assertEquals("stops", button.getToolTipText());
		SwingUtilities.invokeAndWait(button.getButton()::doClick);
		assertEquals("[start, stop]", clicks.toString());

		// Switching back shows that the START listener stayed registered through the STOP phase,
		// and that no click reaches both listeners.
		SwingUtilities.invokeAndWait(() -> button.setActiveAction(StartStopServiceButton.Action.START));
		SwingUtilities.invokeAndWait(button.getButton()::doClick);
		assertEquals("[start, stop, start]", clicks.toString());
	}
}
