package css.core.screens.component.control;

import static org.junit.Assert.assertEquals;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

public class RegexFormattedTextFieldTest {

	/** The Tx wireline level patterns: 0 or -0.0 down to -35.0, one fractional digit. */
	private static final String INPUT = "((0[\\.,]?0?)|(-\\d{0,3}[\\.,]?\\d?))?";
	/**
	 * Accepted values: 0, 0. and 0.0; -0 to -34 with an optional single fractional digit; -35 only
	 * as -35, -35. or -35.0; or empty. For example -34.9 passes, while -35.5 and -36 do not.
	 */
	private static final String VALUE = "(0(\\.0?)?|-(\\d|[12]\\d|3[0-4])(\\.\\d?)?|-35(\\.0?)?)?";

	private RegexFormattedTextField m_field;

	@BeforeClass
	public static void batch() {
		PnmDialog.setBatchMode();
	}

	private RegexFormattedTextField newField() {
		return new RegexFormattedTextField(INPUT, VALUE) {
			private static final long serialVersionUID = 1L;

			@Override
			public String checkValueConsistency(String value, String defaultValue) {
				// Text without a digit, such as "" or "-", gives the default.
				if (value == null || !value.matches(".*\\d.*")) {
					return defaultValue;
				}
				// Worked examples: "-5," becomes "-5,0", "-5" becomes "-5.0", and "-12,3" stays as
				// it is; formatting then turns the commas into dots.
				return value.matches(".*[\\.,]\\d") ? value : (value.matches(".*[\\.,]") ? value + "0" : value + ".0");
			}

			@Override
			protected String formatTakenOverString(String value) {
				return value.replace(',', '.');
			}
		};
	}

	private void type(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				Document doc = m_field.getDocument();
				// Clearing first and inserting one character at a time makes the input pattern
				// judge every keystroke, as typing would.
				doc.remove(0, doc.getLength());
				for (char c : text.toCharArray()) {
					doc.insertString(doc.getLength(), String.valueOf(c), null);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private void loseFocus() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The focus listeners are called directly, so no real focus is needed in batch mode.
			for (FocusListener l : m_field.getFocusListeners()) {
				l.focusLost(new FocusEvent(m_field, FocusEvent.FOCUS_LOST));
			}
		});
	}

	private void pressEnter() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The key event goes straight to the listeners, which take over the text on Enter just
			// as focus loss does.
			KeyEvent enter = new KeyEvent(m_field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : m_field.getKeyListeners()) {
				l.keyPressed(enter);
			}
		});
	}

	@Test
	public void typingTakeOverAndRevert() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			m_field = newField();
			m_field.setText("-10.0");
		});

		// the input pattern refuses characters it does not allow
		type("-1x2");
		assertEquals("-12", m_field.getText());

		// taken over on focus loss: consistency, then formatting
		type("-5,");
		loseFocus();
		assertEquals("-5.0", m_field.getText());

		// revert goes back to the last text set from outside, not to the taken-over one
		SwingUtilities.invokeAndWait(m_field::revertText);
		assertEquals("-10.0", m_field.getText());

		// a value outside the value pattern is not taken over
		type("-36");
		pressEnter();
		assertEquals("-10.0", m_field.getText());

		// empty text falls back to the accepted text
		type("");
		loseFocus();
		assertEquals("-10.0", m_field.getText());

		// setText makes the text the accepted one
		type("-12,3");
		pressEnter();
		assertEquals("-12.3", m_field.getText());
		// Setting the field to its own text makes -12.3 the text that revert returns to.
		SwingUtilities.invokeAndWait(() -> m_field.setText(m_field.getText()));
		type("-20");
		SwingUtilities.invokeAndWait(m_field::revertText);
		assertEquals("-12.3", m_field.getText());
	}
}
