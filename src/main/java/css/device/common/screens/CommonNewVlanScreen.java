/*
 * Shows a device's VLAN tagging settings and lets the user change them. initialize clears the
 * cached device values and disables Apply. updateVlan keeps the first entry of each reply array as
 * the device values, fills the controls from them and enables Apply. isInputValid, the three
 * is…Changed checks and the matching get… value pairs decide which sets Apply sends, and
 * updateVlanSet reports each result. The cached instance id stays null until a read succeeds, and
 * every check and value pair depends on it; each reply unlocks the window.
 */
package css.device.common.screens;

import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.popup.ErrorPopup;
import css.device.common.util.CssServiceJLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pnm.ui.UIInternalFrame;

/**
 * VLAN screen: shows the device's VLAN tagging settings (enabled, VLAN id, priority) and sets the
 * changed ones with Apply (rule tables of CommonNewVlanScreenMaker).
 */
public class CommonNewVlanScreen extends JPanel implements ScreenInterface
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonNewVlanScreen.class);

	public static final int MIN_VLAN_ID = 1;
	/**
	 * Bounds of a valid VLAN id, used by parseVlanId and by the error text and tooltip.
	 */
	public static final int MAX_VLAN_ID = 4094;
	public static final int MAX_PRIORITY = 7;
	/** vlanEnable values (SNMP TruthValue). */
	public static final int VLAN_ENABLED = 1;
	/**
	 * selectedEnable maps a ticked box to 1 and a clear box to 2.
	 */
	public static final int VLAN_DISABLED = 2;

	public CssServiceJLabel m_currentLbl;
	public JCheckBox m_vlanEnableChk;
	public JTextField m_vlanIdFld;
	public JComboBox<Integer> m_vlanPriorityCmb;
	/** Sets the changed values on the device, then reads them back. */
	public JButton m_applyBtn;

	private UIInternalFrame m_window;
	private ErrorPopup m_errPopup = new ErrorPopup();

	/** Values last read from the device (null until read). */
	private volatile String m_instanceId = null;
	private volatile Integer m_deviceEnable = null;
	private volatile Integer m_deviceVlanId = null;
	private volatile Integer m_devicePriority = null;

	public CommonNewVlanScreen()
	{
		LOG.enter("CommonNewVlanScreen");
		setLayout(new GridBagLayout());
		m_currentLbl = new CssServiceJLabel(" ");
		m_vlanEnableChk = new JCheckBox("VLAN Tagging Enabled");
		m_vlanIdFld = new JTextField(6);
		m_vlanIdFld.setToolTipText("VLAN id " + MIN_VLAN_ID + " to " + MAX_VLAN_ID);
		// MAX_PRIORITY + 1 slots hold the eight priorities 0 to 7.
		Integer[] priorities = new Integer[MAX_PRIORITY + 1];
		for (int i = 0; i <= MAX_PRIORITY; i++)
		{
			priorities[i] = Integer.valueOf(i);
		}
		m_vlanPriorityCmb = new JComboBox<Integer>(priorities);
		m_applyBtn = new JButton("Apply");
		m_applyBtn.setToolTipText("Set the changed VLAN settings on the device");
		// Apply stays disabled until updateVlan has read the settings successfully.
		m_applyBtn.setEnabled(false);
		LOG.exit("CommonNewVlanScreen");
	}

	public void buildScreen(UIInternalFrame window)
	{
		LOG.enter("buildScreen", window);
		m_window = window;
		GridBagAdder.add(this, new JLabel("Device Settings:"), 0, 0, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_currentLbl, 1, 0, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 10, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, m_vlanEnableChk, 0, 1, 1.0, 0.0, 2, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 10, 5, 10, 0, 0);
		GridBagAdder.add(this, new JLabel("VLAN ID:"), 0, 2, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_vlanIdFld, 1, 2, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, new JLabel("Priority:"), 0, 3, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 10, 5, 5, 0, 0);
		GridBagAdder.add(this, m_vlanPriorityCmb, 1, 3, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 10, 0, 0);
		GridBagAdder.add(this, m_applyBtn, 0, 4, 1.0, 1.0, 2, 1,
			GridBagConstraints.NORTH, GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0);
		LOG.exit("buildScreen");
	}

	/**
	 * Clears the values before they are read again.
	 */
	public void initialize()
	{
		LOG.enter("initialize");
		m_instanceId = null;
		m_deviceEnable = null;
		m_deviceVlanId = null;
		m_devicePriority = null;
		m_currentLbl.setText(" ");
		m_vlanIdFld.setText("");
		m_applyBtn.setEnabled(false);
		LOG.exit("initialize");
	}

	/**
	 * VLAN settings read from the device (first instance shown).
	 */
	public void updateVlan(int code, Integer [] instanceIDs, Integer [] enables, Integer [] vlanIds,
			Integer [] priorities)
	{
		LOG.enter("updateVlan", new Object[]{code, instanceIDs, enables, vlanIds, priorities});
		// A success needs status 0 and a first instance id. The other arrays may be null or empty,
		// and their cached values then become null.
		if (code == 0 && first(instanceIDs) != null)
		{
			m_instanceId = first(instanceIDs).toString();
			m_deviceEnable = first(enables);
			m_deviceVlanId = first(vlanIds);
			m_devicePriority = first(priorities);
			// Any enable value but 1, including 2 or null, leaves the box clear.
			boolean enabled = m_deviceEnable != null && m_deviceEnable.intValue() == VLAN_ENABLED;
			m_vlanEnableChk.setSelected(enabled);
			m_vlanIdFld.setText(m_deviceVlanId == null ? "" : m_deviceVlanId.toString());
			if (m_devicePriority != null)
			{
				// The combo box is not editable, so a priority outside 0 to 7 is not in its list
				// and the previous selection stays.
				m_vlanPriorityCmb.setSelectedItem(m_devicePriority);
			}
			// With enable 1, id 100 and priority 3 this reads "Enabled, VLAN ID 100, Priority 3";
			// a missing value prints as "null".
			m_currentLbl.setText((enabled ? "Enabled" : "Disabled") + ", VLAN ID " + m_deviceVlanId
				+ ", Priority " + m_devicePriority);
			m_applyBtn.setEnabled(true);
		}
		else
		{
			LOG.error("updateVlan - unable to read the VLAN settings: " + code);
			m_currentLbl.setText("N/A");
			m_applyBtn.setEnabled(false);
			popupError("Unable to get the VLAN settings from the device");
		}
		// Both branches unlock the window, so a failed read also releases it.
		unlock();
		LOG.exit("updateVlan");
	}

	/**
	 * Result of one set; the settings are read back after the last one.
	 */
	public void updateVlanSet(int code)
	{
		LOG.enter("updateVlanSet", code);
		if (code != 0)
		{
			LOG.error("updateVlanSet - unable to set a VLAN setting: " + code);
			popupError("Unable to set the VLAN settings on the device");
		}
		// Each set reply, good or bad, unlocks the window.
		unlock();
		LOG.exit("updateVlanSet");
	}

	/**
	 * First condition of Apply: the entered values are valid (else an error popup and nothing is
	 * sent).
	 */
	public boolean isInputValid()
	{
		// Fails before any read, or when the field is not a whole number from 1 to 4094; "0",
		// "4095" and "abc" all fail.
		boolean valid = m_instanceId != null && parseVlanId(m_vlanIdFld.getText()) != null;
		if (!valid)
		{
			popupError(m_instanceId == null ? "The VLAN settings have not been read from the device"
				: "Enter a VLAN ID from " + MIN_VLAN_ID + " to " + MAX_VLAN_ID);
		}
		return valid;
	}

	public boolean isVlanEnableChanged()
	{
		// Compares the box's 1 or 2 with the device value. A null device value therefore always
		// counts as changed once an instance is known.
		return m_instanceId != null && !Integer.valueOf(selectedEnable()).equals(m_deviceEnable);
	}

	public boolean isVlanIdChanged()
	{
		Integer vlanId = parseVlanId(m_vlanIdFld.getText());
		// An unparsable or out-of-range id counts as unchanged, so nothing is sent for it.
		return m_instanceId != null && vlanId != null && !vlanId.equals(m_deviceVlanId);
	}

	public boolean isVlanPriorityChanged()
	{
		Object priority = m_vlanPriorityCmb.getSelectedItem();
		// The selection is an Integer and is compared by value. A null device priority counts as
		// changed.
		return m_instanceId != null && priority != null && !priority.equals(m_devicePriority);
	}

	/** Values {instance, enable} of the vlanEnable set. */
	public String [] getVlanEnable()
	{
		return new String[] {m_instanceId, String.valueOf(selectedEnable())};
	}

	/** Values {instance, id} of the vlanId set. */
	public String [] getVlanId()
	{
		Integer vlanId = parseVlanId(m_vlanIdFld.getText());
		// When the field does not parse, the value entry is null; isInputValid rejects that case.
		return new String[] {m_instanceId, vlanId == null ? null : vlanId.toString()};
	}

	/** Values {instance, priority} of the vlanPriority set. */
	public String [] getVlanPriority()
	{
		Object priority = m_vlanPriorityCmb.getSelectedItem();
		return new String[] {m_instanceId, priority == null ? null : priority.toString()};
	}

	/**
	 * @return the VLAN id of the text, or null when it is not a number in range
	 */
	static Integer parseVlanId(String text)
	{
		try
		{
			// Surrounding spaces are trimmed, so " 100 " gives 100. Null is read as "", which
			// fails to parse and yields null.
			int value = Integer.parseInt(text == null ? "" : text.trim());
			// 4094 passes, while 4095 and 0 give null, the same as text that is not a number.
			return (value >= MIN_VLAN_ID && value <= MAX_VLAN_ID) ? Integer.valueOf(value) : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private int selectedEnable()
	{
		return m_vlanEnableChk.isSelected() ? VLAN_ENABLED : VLAN_DISABLED;
	}

	private static Integer first(Integer [] values)
	{
		// Only the first instance is used; null or empty arrays give null.
		return (values != null && values.length > 0) ? values[0] : null;
	}

	private void unlock()
	{
		if (m_window != null)
		{
			m_window.unlockWindow();
		}
	}

	private void popupError(String text)
	{
		// Errors pop up only while the window is showing or was never set, so replies after the
		// window is hidden stay silent apart from the log.
		if (m_window == null || m_window.isVisible())
		{
			m_errPopup.display(text);
		}
	}
}
