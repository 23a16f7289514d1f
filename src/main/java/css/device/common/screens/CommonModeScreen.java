package css.device.common.screens;

import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.popup.ErrorPopup;
import css.device.common.util.CssServiceJLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pnm.ui.UIInternalFrame;

/**
 * Mode screen of a device: the current mode and one button that changes it. The device screens
 * extend it with the texts of their modes and the rules of the button (GrvModeScreen).
 */
public class CommonModeScreen extends JPanel implements ScreenInterface
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonModeScreen.class);

	/**
	 * Modes a user can ask for, with the state number sent to the device.
	 */
	public enum Mode
	{
		/**
		 * These state numbers are the same as the NORMAL and SERVICE codes of DeviceMode.
		 */
		NORMAL(9),
		SERVICE(11);

		private final int m_mode;

		Mode(int mode)
		{
			m_mode = mode;
		}

		/**
		 * @return the state number of the mode
		 */
		public int getMode()
		{
			return m_mode;
		}
	}

	/** The window of the screen; updates unlock it. */
	protected UIInternalFrame m_window;
	/** Current mode of the device. */
	protected CssServiceJLabel m_deviceModeLbl;
	/** Changes the mode; its text says to which. */
	protected JButton m_changeModeBtn;

	private ErrorPopup m_errorPopup = new ErrorPopup();

	public CommonModeScreen()
	{
		LOG.enter("CommonModeScreen");
		setLayout(new GridBagLayout());
		m_deviceModeLbl = new CssServiceJLabel(" ");
		m_changeModeBtn = new JButton("Change Mode");
		// Nothing in this class enables the button. The device screens' rules do.
		m_changeModeBtn.setEnabled(false);
		LOG.exit("CommonModeScreen");
	}

	public void buildScreen(UIInternalFrame window)
	{
		LOG.enter("buildScreen", window);
		m_window = window;
		GridBagAdder.add(this, new JLabel("Device Mode:"), 0, 0, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_deviceModeLbl, 1, 0, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 10, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, m_changeModeBtn, 0, 1, 1.0, 1.0, 2, 1,
			GridBagConstraints.NORTH, GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0);
		LOG.exit("buildScreen");
	}

	/**
	 * Clears the mode until it is read again; the button waits for it.
	 */
	public void initialize()
	{
		LOG.enter("initialize");
		m_deviceModeLbl.setText(" ");
		m_changeModeBtn.setEnabled(false);
		LOG.exit("initialize");
	}

	/**
	 * @return the button the change-mode rules are bound to
	 */
	public JButton getChangeModeButton()
	{
		return m_changeModeBtn;
	}

	/**
	 * Mode read from the device (first entries used). This plain form shows the mode number;
	 * device screens show their own texts.
	 */
	public void updateDeviceMode(int nResponse, Integer[] mode, Integer[] instanceID)
	{
		LOG.enter("updateDeviceMode", new Object[]{nResponse, mode, instanceID});
		if (m_window != null)
		{
			// Unlocks before the result is checked, so a failed read also releases the window.
			m_window.unlockWindow();
		}
		// Only the first entry is used. instanceID is not read here.
		if (nResponse == 0 && mode != null && mode.length > 0)
		{
			// Shows the raw number, e.g. "11" for service mode.
			m_deviceModeLbl.setText(String.valueOf(mode[0]));
		}
		else
		{
			LOG.error("updateDeviceMode - unable to get the mode: " + nResponse);
			popupError("Unable to get device Mode from the device");
		}
		LOG.exit("updateDeviceMode");
	}

	/**
	 * Result of a mode change request.
	 */
	public void updateChangeModeDependencies(int nResponse)
	{
		LOG.enter("updateChangeModeDependencies", nResponse);
		// Success changes nothing here. The shown mode changes on the next read.
		if (nResponse != 0)
		{
			LOG.warn("Unable to Change mode: " + nResponse);
			popupError("Unable to change the mode of the device");
		}
		LOG.exit("updateChangeModeDependencies");
	}

	private void popupError(String text)
	{
		// A reply that arrives after the frame is hidden is only logged, without a popup.
		if (m_window == null || m_window.isVisible())
		{
			m_errorPopup.display(text);
		}
	}
}
