package css.core.screens.component.control;

import css.core.screens.component.ServicePanel;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Set;

import javax.swing.JLabel;

/**
 * Read-only value of a status row: a label whose text subclasses set from the decoded real-time
 * data with {@link #setValue(String)}. The tooltip given as a code is the panel's tooltip, so a
 * row panel can copy it onto the row's name label. Disabling the panel greys the shown text.
 */
public abstract class ServiceValueLabel extends ServicePanel {

	private static final long serialVersionUID = 6010328520905834114L;

	private final JLabel m_label;

	/**
	 * @param initialText the text shown first
	 */
	public ServiceValueLabel(String initialText) {
		this(initialText, null);
	}

	/**
	 * @param initialText the text shown first
	 * @param tooltipCode text code of the tooltip
	 */
	public ServiceValueLabel(String initialText, String tooltipCode) {
		super();
		m_label = new JLabel(initialText);
		super.setLayout(new BorderLayout());
		// The super calls bypass subclass overrides, so the label always fills the panel.
		super.addImpl(m_label, BorderLayout.CENTER, -1);
		if (tooltipCode != null) {
			// The wrapper targets the panel itself. Through setToolTipText below, the tooltip
			// lands on both panel and label; m_label is already set at this point.
			new ComponentWrapper<>(this, this).setToolTipCode(tooltipCode);
		}
	}

	/**
	 * Shows a new value.
	 *
	 * @param text the value text
	 */
	public void setValue(String text) {
		m_label.setText(text);
	}

	/**
	 * @return the shown value text
	 */
	public String getValue() {
		return m_label.getText();
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// m_label is null while the superclass constructor runs.
		if (m_label != null) {
			m_label.setToolTipText(text);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (m_label != null) {
			m_label.setEnabled(enabled);
		}
	}

	@Override
	public Set<StatusBarComponent> getStatusBarComponents() {
		// A value label gives no status-bar messages.
		return Collections.emptySet();
	}
}
