package css.device.cm.grv;

import static css.device.cm.grv.GrvScreens.button;
import static css.device.cm.grv.GrvScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import css.core.screens.component.control.RegexFormattedTextField;
import css.device.cm.grv.alignment.TxWirelineComponent;
import css.device.common.crossplatform.component.alignment.RxWirelineComponent;
import css.device.common.crossplatform.component.alignment.WirelineSaveInternalPanel;
import css.device.common.crossplatform.component.mode.ModePanel;
import css.device.common.crossplatform.component.mode.fsp.DeviceMode;
import standin.DeviceFixture;
import standin.DeviceStandIn;

/**
 * The GRV Alignment Screen (console wireline alignment), opened from the Service menu
 * against the GRV stand-in.
 */
public class AlignmentScreenTest extends GrvScreens
{
	private static final String TITLE = "Alignment Screen";

	public AlignmentScreenTest()
	{
		super(TITLE);
	}

	private static JInternalFrame frame()
	{
		return GrvScreens.frame(c_fixture.window, TITLE);
	}

	/** Opens the screen and waits until the device mode and the wireline levels are read. */
	private static JInternalFrame open() throws Exception
	{
		if (frame() != null)
		{
			// the screen is kept between openings: clear the Rx level to see it read again
			EventQueue.invokeAndWait(() -> current(rx(frame())).setText(""));
		}
		c_fixture.select("Alignment_Screen");
		DeviceFixture.waitFor("the screen", () -> frame() != null && frame().isVisible());
		JInternalFrame frame = frame();
		// The Rx text only reaches -8.0 once the screen has read the device, so clearing it above
		// keeps an earlier reading from passing this wait.
		DeviceFixture.waitFor("the Rx level of the device", () -> "-8.0".equals(current(rx(frame)).getText()));
		// The mode panel shows NA until the device mode has been read.
		DeviceFixture.waitFor("the device mode",
				() -> find(frame, ModePanel.class, p -> true).getDeviceMode() != DeviceMode.NA);
		return frame;
	}

	private static TxWirelineComponent<?> tx(JInternalFrame frame)
	{
		return find(frame, TxWirelineComponent.class, c -> true);
	}

	private static RxWirelineComponent<?> rx(JInternalFrame frame)
	{
		return find(frame, RxWirelineComponent.class, c -> true);
	}

	private static RegexFormattedTextField current(Component section)
	{
		return find(section, RegexFormattedTextField.class, f -> true);
	}

	/**
	 * The first read-only text field of a section is the one that shows the saved level.
	 */
	private static JTextField stored(Component section)
	{
		return find(section, JTextField.class, f -> !f.isEditable());
	}

	private static boolean menuEnabled(String operation)
	{
		return c_fixture.window.getMenuItem(operation).isEnabled();
	}

	@Test
	public void txLevelEnteredIsSentAndSavedAndShownAgain() throws Exception
	{
		JInternalFrame frame = open();
		assertEquals("-10.0", current(tx(frame)).getText());
		// While this screen is open, the Local Status and Test And Measurement menu items are
		// disabled; closing it enables them again.
		assertFalse(menuEnabled("Local_Status_Screen"));
		assertFalse(menuEnabled("Test_And_Measurement_Screen"));

		RegexFormattedTextField field = current(tx(frame));
		EventQueue.invokeAndWait(() -> {
			field.selectAll();
			field.replaceSelection("-12.3");
			// Enter as the field's key listeners get it (a dispatched key event would go to the focus owner).
			KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n');
			for (KeyListener listener : field.getKeyListeners())
			{
				listener.keyPressed(enter);
			}
		});
		DeviceFixture.waitFor("the Tx level on the device", () -> c_fixture.device.getTxLevel() == 123);
		WirelineSaveInternalPanel<?> wireline = find(frame, WirelineSaveInternalPanel.class, p -> true);
		EventQueue.invokeAndWait(() -> button(wireline, "Save").doClick());
		DeviceFixture.waitFor("the saved Tx level", () -> "-12.3".equals(stored(tx(frame)).getText()));
		assertEquals(123, c_fixture.device.getSavedTxLevel());

		GrvScreens.closeFrame(frame);
		assertTrue(menuEnabled("Local_Status_Screen"));
		assertTrue(menuEnabled("Test_And_Measurement_Screen"));
		// open() clears only the Rx field, so the Tx field is set back by hand; the wait below
		// then passes only when the device's -12.3 is read again.
		EventQueue.invokeAndWait(() -> field.setText("-10.0"));
		open();
		DeviceFixture.waitFor("the Tx level of the device", () -> "-12.3".equals(field.getText()));
		assertTrue(GrvScreens.ERRORS.isEmpty());
	}

	@Test
	public void wirelinePanelKeepsOneRowPerComponent() throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			WirelineSaveInternalPanel<Void> panel = new WirelineSaveInternalPanel<Void>()
			{
				private static final long serialVersionUID = 1L;
			};
			JLabel a = new JLabel("a");
			JLabel b = new JLabel("b");
			JLabel c = new JLabel("c");
			panel.add(a);
			panel.add(b);
			// Adding at index 0 puts c above a and b.
			panel.add(c, 0);
			assertRows(panel, c, a, b);
			panel.remove(0);
			// remove(0) took c out, and add without an index puts it back last.
			panel.add(c);
			assertRows(panel, a, b, c);
			// After removeAll, the Save button is still found below the single row.
			panel.removeAll();
			panel.add(a);
			assertRows(panel, a);
		});
	}

	/** Lays the panel out: the components stand one under another in that order, the Save button below them. */
	private static void assertRows(WirelineSaveInternalPanel<?> panel, Component... components)
	{
		// Sizing the panel to its preferred size and laying it out gives the children positions
		// without showing it.
		panel.setSize(panel.getPreferredSize());
		panel.doLayout();
		int bottom = 0;
		for (Component component : components)
		{
			// Each component must start at or below the bottom of the one before it.
			assertTrue(component.getY() >= bottom);
			bottom = component.getY() + component.getHeight();
		}
		assertTrue(button(panel, "Save").getParent().getY() >= bottom);
	}

	@Test
	public void keyupThenDekeyAndClosingWhileKeyedDekeys() throws Exception
	{
		// Service mode is set before opening, since the test then waits for KEYUP to be enabled.
		c_fixture.device.changeSnmp("convCMGen2State", 1, DeviceStandIn.MODE_SERVICE);
		JInternalFrame frame = open();
		TxWirelineComponent<?> tx = tx(frame);
		DeviceFixture.waitFor("service mode", () -> button(tx, "KEYUP").isEnabled());

		EventQueue.invokeAndWait(() -> button(tx, "KEYUP").doClick());
		// The button's text swaps between KEYUP and DEKEYUP, so each wait looks the button up by
		// its new text.
		DeviceFixture.waitFor("the dekey button", () -> button(tx, "DEKEYUP") != null);
		assertTrue(c_fixture.device.isKeyedUp());
		EventQueue.invokeAndWait(() -> button(tx, "DEKEYUP").doClick());
		DeviceFixture.waitFor("the keyup button", () -> button(tx, "KEYUP") != null);
		assertFalse(c_fixture.device.isKeyedUp());

		EventQueue.invokeAndWait(() -> button(tx, "KEYUP").doClick());
		DeviceFixture.waitFor("keyed again", () -> c_fixture.device.isKeyedUp());
		// the screen knows it is keyed once its answer has put the dekey button back
		DeviceFixture.waitFor("the dekey button again", () -> button(tx, "DEKEYUP") != null);
		// Closing while keyed must send the dekey to the device.
		GrvScreens.closeFrame(frame);
		DeviceFixture.waitFor("the dekey sent on closing", () -> !c_fixture.device.isKeyedUp());
		assertTrue(GrvScreens.ERRORS.isEmpty());
	}
}
