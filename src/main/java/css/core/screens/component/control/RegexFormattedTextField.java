package css.core.screens.component.control;

import css.core.util.CssLogger;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field checked by two regular expressions.
 * <ul>
 * <li>The input pattern limits typing: an edit whose resulting text does not match it as a whole
 * is refused.</li>
 * <li>When the typed text is taken over (Enter, or the field loses the focus) it goes through
 * {@link #checkValueConsistency(String, String)} with the last accepted text as default, then
 * {@link #formatTakenOverString(String)}; the result is shown when it matches the value pattern,
 * otherwise the field goes back to the last accepted text. The take-over runs before listeners
 * added later see the key or focus event.</li>
 * <li>{@link #setText(String)} shows a text without the input check and makes it the accepted
 * text; {@link #revertText()} shows the accepted text again.</li>
 * </ul>
 */
public class RegexFormattedTextField extends JTextField {

	private static final long serialVersionUID = -1604716716281305151L;
	private static final CssLogger LOG = CssLogger.getCssLogger(RegexFormattedTextField.class);

	private final Pattern m_inputPattern;
	private final Pattern m_valuePattern;

	/** Text of the last setText; the fallback of take-over and revertText. */
	private String m_acceptedText = "";
	/** True while the field itself sets its text, which skips the input check. */
	private boolean m_settingText;

	/**
	 * @param inputRegex pattern every text being typed must match
	 * @param valueRegex pattern a taken-over value must match
	 */
	public RegexFormattedTextField(String inputRegex, String valueRegex) {
		super();
		// A null regex becomes ".*", which accepts any text.
		m_inputPattern = Pattern.compile(inputRegex == null ? ".*" : inputRegex);
		m_valuePattern = Pattern.compile(valueRegex == null ? ".*" : valueRegex);
		// Only an AbstractDocument takes the filter. With any other document typing is not
		// limited, but take-over still checks the value pattern.
		if (getDocument() instanceof AbstractDocument) {
			((AbstractDocument) getDocument()).setDocumentFilter(new InputFilter());
		}
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					takeOverText();
				}
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				takeOverText();
			}
		});
	}

	/**
	 * Makes a typed value consistent before it is taken over. The default gives defaultValue for
	 * null or empty text and the text itself otherwise.
	 *
	 * @param value the typed text
	 * @param defaultValue the last accepted text
	 * @return the value to take over
	 */
	public String checkValueConsistency(String value, String defaultValue) {
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Formats a consistent value before it is checked against the value pattern and shown. The
	 * default leaves it as it is.
	 *
	 * @param value the value from checkValueConsistency
	 * @return the formatted value
	 */
	protected String formatTakenOverString(String value) {
		return value;
	}

	/**
	 * Shows the text without the input check and makes it the accepted text.
	 */
	@Override
	public void setText(String text) {
		showText(text);
		// Read back from the document, so the accepted text is what is shown, for example "" after
		// setText(null).
		m_acceptedText = super.getText();
	}

	/**
	 * Shows the last accepted text again.
	 */
	public void revertText() {
		showText(m_acceptedText);
	}

	/**
	 * Takes the typed text over: consistency, formatting, then the value pattern; a value that
	 * does not match reverts the field.
	 */
	private void takeOverText() {
		String typed = getText();
		// An empty field gives the last accepted text, so clearing the field and pressing Enter
		// restores it.
		String value = checkValueConsistency(typed, m_acceptedText);
		// A subclass returning null skips formatting and the field reverts.
		if (value != null) {
			value = formatTakenOverString(value);
		}
		// matches() needs the whole value to fit the pattern, not a part of it.
		if (value != null && m_valuePattern.matcher(value).matches()) {
			// Take-over never updates m_acceptedText; only setText does. Unchanged text is not
			// written again, so no needless document events fire.
			if (!value.equals(typed)) {
				// showText bypasses the input filter, so a formatted value need not match the
				// input pattern.
				showText(value);
			}
		} else {
			LOG.debug("Value '" + value + "' from '" + typed + "' refused, reverting to '" + m_acceptedText + "'");
			revertText();
		}
	}

	private void showText(String text) {
		// The old flag is restored rather than cleared, so a nested showText does not end the
		// bypass of an outer one.
		boolean setting = m_settingText;
		m_settingText = true;
		try {
			super.setText(text);
		} finally {
			m_settingText = setting;
		}
	}

	/**
	 * Refuses edits whose resulting text does not match the input pattern.
	 */
	private class InputFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			// Inserts and removals go through replace, so one check covers every edit.
			replace(fb, offset, 0, string, attr);
		}

		@Override
		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			replace(fb, offset, length, "", null);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			if (m_settingText || m_inputPattern == null) {
				fb.replace(offset, length, text, attrs);
				return;
			}
			String current = fb.getDocument().getText(0, fb.getDocument().getLength());
			// The text as it would be after the edit: inserting "3" at offset 1 into "12" gives
			// "132".
			String result = current.substring(0, offset) + (text == null ? "" : text)
					+ current.substring(offset + length);
			if (m_inputPattern.matcher(result).matches()) {
				fb.replace(offset, length, text, attrs);
			} else {
				// A refused edit leaves the document unchanged and only gives the look and feel's
				// error feedback.
				UIManager.getLookAndFeel().provideErrorFeedback(RegexFormattedTextField.this);
			}
		}
	}
}
