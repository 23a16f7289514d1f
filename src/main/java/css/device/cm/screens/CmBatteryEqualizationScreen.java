package css.device.cm.screens;

import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.popup.ErrorPopup;
import css.device.common.screens.ScreenInterface;
import css.device.common.util.CssServiceJLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pnm.ui.UIInternalFrame;

/**
 * Battery equalization screen over the comparator's serial line: shows the battery type and
 * whether equalization is on, and one button switches it (rule tables of
 * CmBatteryEqualizationScreenMaker: open port, type, status, on/off).
 */
public class CmBatteryEqualizationScreen extends JPanel implements ScreenInterface
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(CmBatteryEqualizationScreen.class);

	public static final String TURN_ON_TEXT = "Turn Equalization On";
	public static final String TURN_OFF_TEXT = "Turn Equalization Off";
	public static final String ON_TEXT = "On";
	public static final String OFF_TEXT = "Off";

	/** "ON" or "OFF" as a word of the status answer, e.g. "EQUALIZATION ON". */
	private static final Pattern ON_PATTERN = Pattern.compile("(?i).*\\bON\\b.*");
	/**
	 * (?i) also accepts "on" or "Off", and \b keeps words like "ONLINE" from counting. matches()
	 * needs the whole answer on one line: . does not match line terminators, so a trailing newline
	 * makes both patterns fail.
	 */
	private static final Pattern OFF_PATTERN = Pattern.compile("(?i).*\\bOFF\\b.*");

	public CssServiceJLabel m_batteryTypeLbl;
	public CssServiceJLabel m_equalizationLbl;
	/** Switches equalization off when it is on, on when it is off. */
	public JButton m_butBattery;

	private UIInternalFrame m_window;
	private ErrorPopup m_errPopup = new ErrorPopup();
	/**
	 * Written by the update handlers and read as the button rows' condition; volatile makes the
	 * last write visible to a reader on another thread.
	 */
	private volatile boolean m_equalizationOn = false;

	public CmBatteryEqualizationScreen()
	{
		LOG.enter("CmBatteryEqualizationScreen");
		setLayout(new GridBagLayout());
		m_batteryTypeLbl = new CssServiceJLabel(" ");
		m_equalizationLbl = new CssServiceJLabel(" ");
		// Disabled until a status read succeeds; setEqualization is the only place that enables
		// it.
		m_butBattery = new JButton(TURN_ON_TEXT);
		m_butBattery.setEnabled(false);
		LOG.exit("CmBatteryEqualizationScreen");
	}

	public void buildScreen(UIInternalFrame window)
	{
		LOG.enter("buildScreen", window);
		m_window = window;
		GridBagAdder.add(this, new JLabel("Battery Type:"), 0, 0, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_batteryTypeLbl, 1, 0, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 10, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, new JLabel("Battery Equalization:"), 0, 1, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_equalizationLbl, 1, 1, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, m_butBattery, 0, 2, 1.0, 1.0, 2, 1,
			GridBagConstraints.NORTH, GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0);
		LOG.exit("buildScreen");
	}

	/**
	 * Clears the values before the port is opened and they are read again.
	 */
	public void initialize()
	{
		LOG.enter("initialize");
		m_batteryTypeLbl.setText(" ");
		m_equalizationLbl.setText(" ");
		m_butBattery.setEnabled(false);
		LOG.exit("initialize");
	}

	/**
	 * Result of opening the serial port; the button stays disabled when it failed.
	 */
	public void handleStartSession(int code)
	{
		LOG.enter("handleStartSession", code);
		// On success nothing changes here; the button waits for the status read.
		if (code != 0)
		{
			LOG.error("handleStartSession - unable to open the serial port: " + code);
			m_butBattery.setEnabled(false);
			popupError("Unable to open the serial port of the device");
		}
		// Every handler ends with unlock, on success and failure alike.
		unlock();
		LOG.exit("handleStartSession");
	}

	/**
	 * Battery type answered by the device, shown as given.
	 */
	public void updateBatteryType(int code, String type)
	{
		LOG.enter("updateBatteryType", new Object[]{code, type});
		if (code == 0)
		{
			// A null type on success shows "N/A"; otherwise surrounding spaces are trimmed.
			m_batteryTypeLbl.setText(type == null ? "N/A" : type.trim());
		}
		else
		{
			LOG.error("updateBatteryType - unable to read the battery type: " + code);
			m_batteryTypeLbl.setText("N/A");
			popupError("Unable to get the battery type from the device");
		}
		unlock();
		LOG.exit("updateBatteryType");
	}

	/**
	 * Equalization status answered by the device: a word "ON" or "OFF" in the answer decides.
	 */
	public void updateBatteryEqualization(int code, String status)
	{
		LOG.enter("updateBatteryEqualization", new Object[]{code, status});
		if (code == 0 && status != null && (ON_PATTERN.matcher(status).matches()
				|| OFF_PATTERN.matcher(status).matches()))
		{
			// When both words appear, e.g. "ON OFF", OFF wins and equalization is shown as off.
			setEqualization(!OFF_PATTERN.matcher(status).matches());
		}
		else
		{
			LOG.error("updateBatteryEqualization - unable to read the status: " + code + " " + status);
			m_equalizationLbl.setText("N/A");
			m_butBattery.setEnabled(false);
			popupError("Unable to get the battery equalization state from the device");
		}
		unlock();
		LOG.exit("updateBatteryEqualization");
	}

	/**
	 * Result of switching equalization on or off: on success the state shown flips.
	 */
	public void updateBatteryEqualizationSet(int code)
	{
		LOG.enter("updateBatteryEqualizationSet", code);
		if (code == 0)
		{
			// The request sent was chosen from isBatteryEqualizationOn, so success means the
			// opposite of the cached state; nothing is read back from the device.
			setEqualization(!m_equalizationOn);
		}
		else
		{
			LOG.error("updateBatteryEqualizationSet - unable to switch equalization: " + code);
			popupError("Unable to switch the battery equalization");
		}
		unlock();
		LOG.exit("updateBatteryEqualizationSet");
	}

	/**
	 * Condition of the button rows: TRUE sends off, FALSE sends on.
	 */
	public boolean isBatteryEqualizationOn()
	{
		return m_equalizationOn;
	}

	/**
	 * Runs as the window closes.
	 */
	public void closeScreen()
	{
		LOG.enter("closeScreen");
		// The button stays disabled until a later status read succeeds.
		m_butBattery.setEnabled(false);
		unlock();
		LOG.exit("closeScreen");
	}

	/**
	 * Errors of any request (key 0 of the updater table).
	 */
	public void handleError(int code, String message)
	{
		LOG.enter("handleError", new Object[]{code, message});
		LOG.error("handleError - " + code + " " + message);
		// A null or empty message falls back to the code, e.g. code 5 gives "Serial request
		// failed: 5".
		popupError(message == null || message.length() == 0 ? "Serial request failed: " + code : message);
		unlock();
		LOG.exit("handleError");
	}

	private void setEqualization(boolean on)
	{
		m_equalizationOn = on;
		m_equalizationLbl.setText(on ? ON_TEXT : OFF_TEXT);
		m_butBattery.setText(on ? TURN_OFF_TEXT : TURN_ON_TEXT);
		m_butBattery.setEnabled(true);
	}

	private void unlock()
	{
		// m_window is null until buildScreen, so this does nothing before then.
		if (m_window != null)
		{
			m_window.unlockWindow();
		}
	}

	private void popupError(String text)
	{
		// Before buildScreen there is no window and the popup is always shown; afterwards it is
		// shown only while the window is visible.
		if (m_window == null || m_window.isVisible())
		{
			m_errPopup.display(text);
		}
	}
}
