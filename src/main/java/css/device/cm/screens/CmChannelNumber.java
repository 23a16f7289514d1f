package css.device.cm.screens;

import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.popup.ErrorPopup;
import css.device.common.screens.ScreenInterface;
import css.device.common.util.CssServiceJLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pnm.ui.PnmDialog;
import pnm.ui.UIInternalFrame;

/**
 * Channel number screen: shows the comparator's current channel number and takes a new one; OK
 * sets it on the device and then restarts the device (rule tables of CmChannelNumberScreenMaker).
 */
public class CmChannelNumber extends JPanel implements ScreenInterface
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(CmChannelNumber.class);

	/** Channel numbers the screen accepts. */
	public static final int MIN_CHANNEL_NUMBER = 1;
	public static final int MAX_CHANNEL_NUMBER = 9999;

	public CssServiceJLabel m_currentChannelLbl;
	public JTextField m_newChannelFld;
	/** Sets the new channel number and restarts the device. */
	public JButton m_okBtn;

	private UIInternalFrame m_window;
	private ErrorPopup m_errPopup = new ErrorPopup();
	/**
	 * Set by userRequest on a valid OK press, and cleared by initialize and by a failed set.
	 * Volatile so the value set on OK is visible to whichever thread runs the updaters.
	 */
	private volatile Integer m_requestedChannel = null;

	public CmChannelNumber()
	{
		LOG.enter("CmChannelNumber");
		setLayout(new GridBagLayout());
		m_currentChannelLbl = new CssServiceJLabel(" ");
		m_newChannelFld = new JTextField(8);
		m_newChannelFld.setToolTipText("Channel number " + MIN_CHANNEL_NUMBER + " to " + MAX_CHANNEL_NUMBER);
		m_okBtn = new JButton("OK");
		m_okBtn.setToolTipText("Set the channel number and restart the device");
		LOG.exit("CmChannelNumber");
	}

	public void buildScreen(UIInternalFrame window)
	{
		LOG.enter("buildScreen", window);
		// m_window stays null until this call; unlock and popupError both allow for that.
		m_window = window;
		GridBagAdder.add(this, new JLabel("Current Channel Number:"), 0, 0, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_currentChannelLbl, 1, 0, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 10, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, new JLabel("New Channel Number:"), 0, 1, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_newChannelFld, 1, 1, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, m_okBtn, 0, 2, 1.0, 1.0, 2, 1,
			GridBagConstraints.NORTH, GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0);
		LOG.exit("buildScreen");
	}

	/**
	 * Clears the values before the current channel is read again.
	 */
	public void initialize()
	{
		LOG.enter("initialize");
		m_currentChannelLbl.setText(" ");
		m_newChannelFld.setText("");
		m_requestedChannel = null;
		LOG.exit("initialize");
	}

	/**
	 * Current channel read from the device; the first entry is shown.
	 */
	public void updateCurrentChannelNumber(int code, Integer [] channelNumbers)
	{
		LOG.enter("updateCurrentChannelNumber", new Object[]{code, channelNumbers});
		// A non-zero code, a null or empty array, or a null first entry all count as a failed
		// read: the label shows "N/A" and an error popup follows.
		if (code == 0 && channelNumbers != null && channelNumbers.length > 0 && channelNumbers[0] != null)
		{
			m_currentChannelLbl.setText(channelNumbers[0].toString());
		}
		else
		{
			LOG.error("updateCurrentChannelNumber - unable to read the channel number: " + code);
			m_currentChannelLbl.setText("N/A");
			popupError("Unable to get the channel number from the device");
		}
		// Runs on both paths, so a failed read still releases the window.
		unlock();
		LOG.exit("updateCurrentChannelNumber");
	}

	/**
	 * Result of setting the channel; the restart row follows in the same press.
	 */
	public void updateChannelNumber(int code, Integer channelNumber)
	{
		LOG.enter("updateChannelNumber", new Object[]{code, channelNumber});
		if (code != 0)
		{
			LOG.error("updateChannelNumber - unable to set the channel number: " + code);
			// Clearing it means the restart that follows in the same press leaves the current
			// label unchanged, since no new channel was set.
			m_requestedChannel = null;
			popupError("Unable to set the channel number on the device");
		}
		unlock();
		LOG.exit("updateChannelNumber");
	}

	/**
	 * Result of the restart: on success the new channel is the current one.
	 */
	public void updateResetDependencies(int code)
	{
		LOG.enter("updateResetDependencies", code);
		if (code == 0)
		{
			// Read once into a local so the null check and the use see the same value.
			Integer channel = m_requestedChannel;
			if (channel != null)
			{
				m_currentChannelLbl.setText(channel.toString());
			}
			m_newChannelFld.setText("");
			PnmDialog.info(m_window, "The device restarts with the new channel number");
		}
		else
		{
			LOG.error("updateResetDependencies - unable to restart the device: " + code);
			popupError("Unable to restart the device");
		}
		unlock();
		LOG.exit("updateResetDependencies");
	}

	/**
	 * Condition of the OK press: true when the new channel number is valid, else an error popup.
	 */
	public boolean userRequest()
	{
		LOG.enter("userRequest");
		Integer channel = parseChannel(m_newChannelFld.getText());
		boolean valid = channel != null;
		if (valid)
		{
			m_requestedChannel = channel;
		}
		else
		{
			m_errPopup.display("Enter a channel number from " + MIN_CHANNEL_NUMBER + " to " + MAX_CHANNEL_NUMBER);
		}
		LOG.exit("userRequest", Boolean.valueOf(valid));
		return valid;
	}

	/**
	 * Value of the "channelNumber" field of the set request.
	 */
	public Integer getChannelNumber()
	{
		// Parses the field again rather than using m_requestedChannel, so this matches what
		// userRequest approved only while the text is unchanged.
		Integer channel = parseChannel(m_newChannelFld.getText());
		LOG.debug("getChannelNumber", channel);
		return channel;
	}

	/**
	 * @return the channel number of the text, or null when it is not a number in range
	 */
	static Integer parseChannel(String text)
	{
		Integer channel = null;
		try
		{
			// Null or blank text becomes "", which parseInt rejects, so it gives null like any
			// other non-number. For example " 42 " gives 42, while "0" and "10000" give null. Text
			// too large for an int throws and also gives null.
			int value = Integer.parseInt(text == null ? "" : text.trim());
			if (value >= MIN_CHANNEL_NUMBER && value <= MAX_CHANNEL_NUMBER)
			{
				channel = Integer.valueOf(value);
			}
		}
		catch (NumberFormatException e)
		{
			LOG.debug("parseChannel - not a number: " + text);
		}
		return channel;
	}

	/**
	 * Does nothing before buildScreen.
	 */
	private void unlock()
	{
		if (m_window != null)
		{
			m_window.unlockWindow();
		}
	}

	private void popupError(String text)
	{
		// Shows the popup when there is no window yet or the window is visible; for a hidden
		// window the error is only logged.
		if (m_window == null || m_window.isVisible())
		{
			m_errPopup.display(text);
		}
	}
}
