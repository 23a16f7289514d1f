package css.core.screens.component.control;

import css.core.screens.component.ServicePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;

/**
 * A button as a {@link ServicePanel}: it gets the frame's session, init and real-time data like
 * any panel. Its status message shows in the status bar while the mouse is over the button.
 */
public abstract class ServiceButton extends ServicePanel {

	private static final long serialVersionUID = -2186447716016585960L;

	private final JButton m_button;
	private String m_statusMessage;

	/**
	 * @param label the button text
	 */
	public ServiceButton(String label) {
		super();
		m_button = new JButton(label);
		// The super calls bypass any subclass override of setLayout and addImpl, so the button is
		// always placed in the centre.
		super.setLayout(new BorderLayout());
		super.addImpl(m_button, BorderLayout.CENTER, -1);
	}

	/**
	 * @return the button
	 */
	protected JButton getButton() {
		return m_button;
	}

	/**
	 * @param message status-bar text of the button
	 */
	public void setStatusMessage(String message) {
		m_statusMessage = message;
	}

	/**
	 * @param listener listener of the button's clicks
	 */
	public void addActionListener(ActionListener listener) {
		m_button.addActionListener(listener);
	}

	/**
	 * @param listener listener to remove
	 */
	public void removeActionListener(ActionListener listener) {
		m_button.removeActionListener(listener);
	}

	@Override
	public void setToolTipText(String text) {
		// m_button is null only while the superclass constructor runs; calls made then go to the
		// panel itself.
		if (m_button != null) {
			m_button.setToolTipText(text);
		} else {
			super.setToolTipText(text);
		}
	}

	@Override
	public String getToolTipText() {
		return m_button != null ? m_button.getToolTipText() : super.getToolTipText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Panel and button are both switched. isEnabled reports the button.
		super.setEnabled(enabled);
		if (m_button != null) {
			m_button.setEnabled(enabled);
		}
	}

	@Override
	public boolean isEnabled() {
		return m_button != null ? m_button.isEnabled() : super.isEnabled();
	}

	@Override
	public Set<StatusBarComponent> getStatusBarComponents() {
		// No message means no entry. Otherwise each call returns a new set.
		if (m_statusMessage == null) {
			return Collections.emptySet();
		}
		Set<StatusBarComponent> components = new HashSet<>();
		components.add(new StatusBarComponent(this, m_button, m_statusMessage));
		return components;
	}
}
