package css.device.cm.screens;

import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.service.DataObject;
import css.core.service.ProtocolMultiplexer;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.popup.ErrorPopup;
import css.device.common.screens.ScreenInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import pnm.ui.UIInternalFrame;

/**
 * Status panel of a comparator: a Comparator tab (comparator and equipment rows, requested state),
 * a Subsites tab and a History tab. Its public methods and fields are named by the rule tables of
 * CommonCmStatusPanelScreenMaker. While the maker's real-time pipe is registered the screen
 * registers itself as a second pipe: a trap's values reach realTimeDataReceived, which updates the
 * row and adds the change to the history (the maker's own pipe re-reads the rows). The subclasses
 * set m_tableRows and m_numberOfSubsites in their constructors; the tabs are built by buildScreen.
 */
public class CmStatusPanelScreen extends JPanel
	implements ScreenInterface, ProtocolMultiplexer.RealTimeDataPipe
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(CmStatusPanelScreen.class);

	/** Device names read over SNMP. */
	public static final String GRV8000_DEVICE_NAME = "GRV8000";
	public static final String CONVENTIONAL_DEVICE_NAME = "CM_CONVENTIONAL";

	/** Redundant agent state of the comparator that carries the traffic. */
	public static final int REDUNDANT_AGENT_ACTIVE = 1;

	/** Requested states offered by the combo box, with their state numbers. */
	public static final String NORMAL_STATE = "Normal";
	public static final String SERVICE_STATE = "Service";
	/**
	 * The numbers compared with the device's requested state; any other number leaves the combo
	 * box with no selection.
	 */
	public static final int NORMAL_STATE_NUMBER = 9;
	public static final int SERVICE_STATE_NUMBER = 11;

	/**
	 * Item rows of the Comparator tab; set by subclass constructors.
	 */
	protected String [] m_tableRows = {ComparatorTab.COMPARATOR_ROW, ComparatorTab.POWER_SUPPLY_ROW,
			ComparatorTab.FAN_ROW};

	/**
	 * Row count of the Subsites tab; must be set before buildScreen, since SubsiteTab reads it.
	 */
	protected int m_numberOfSubsites = SubsiteTab.CONV_CM_NUMBER_OF_SUBSITES;

	public JTabbedPane m_tabbedPane;
	public ComparatorTab m_comparatorTab;
	public SubsiteTab m_subsiteTab;
	public HistoryTab m_historyTab;
	/** Requested state of the comparator; a user selection sets it on the device. */
	public JComboBox<String> m_cmReqStateComboBox;
	/** Reads every row again. */
	public JButton m_refreshBtn;

	protected UIInternalFrame m_window;
	private ErrorPopup m_errPopup = new ErrorPopup();

	/**
	 * Volatile because these are written by updaters and by trap handling and read by the listener
	 * conditions.
	 */
	private volatile Integer m_redundantAgentState = null;
	private volatile String m_comparatorInstanceId = null;
	private volatile Integer m_requestedState = null;
	private volatile boolean m_registered = false;
	/**
	 * Tracks only this screen's own pipe. registerPipe compares against it, so repeated registers
	 * or deregisters send nothing.
	 */
	private boolean m_pipeRegistered = false;

	/** Request codes and field of the real-time pipe. */
	private static final int REGISTER_PIPE = 1007;
	private static final int DEREGISTER_PIPE = 1008;
	private static final String [] PIPE_NAMES = new String[] {"realTimeDataPipe"};
	private static final String [] PIPE_TYPES = new String[] {"Object"};

	/**
	 * Creates the controls; the tabs come with buildScreen.
	 */
	public CmStatusPanelScreen()
	{
		LOG.enter("CmStatusPanelScreen");
		setLayout(new BorderLayout());
		m_cmReqStateComboBox = new JComboBox<String>(new String[] {NORMAL_STATE, SERVICE_STATE});
		// Index -1 means no selection: getSelectedStateNumber gives null and isSetRequired stays
		// false until a state is read or picked.
		m_cmReqStateComboBox.setSelectedIndex(-1);
		m_cmReqStateComboBox.setToolTipText("Requested state of the comparator");
		m_refreshBtn = new JButton("Refresh");
		m_refreshBtn.setToolTipText("Read the status from the device again");
		m_refreshBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The updaters of the reads unlock it again.
				if (m_window != null)
				{
					m_window.lockWindow();
				}
			}
		});
		m_historyTab = new HistoryTab();
		m_historyTab.setInitDataWriter(new Runnable()
		{
			public void run()
			{
				writeInitDataToFile();
			}
		});
		LOG.exit("CmStatusPanelScreen");
	}

	/**
	 * @return true when the connected device is a GRV8000 comparator
	 */
	public static boolean isGRV8000Comparator()
	{
		// The constant comes first, so a null current device name gives false rather than an
		// exception.
		return GRV8000_DEVICE_NAME.equals(DeviceInterfaceFactory.getCurrentDeviceName());
	}

	/**
	 * @return true when the connected device is a conventional comparator
	 */
	public static boolean isConventionalComparator()
	{
		return CONVENTIONAL_DEVICE_NAME.equals(DeviceInterfaceFactory.getCurrentDeviceName());
	}

	/**
	 * Builds the three tabs in the window.
	 */
	public void buildScreen(UIInternalFrame window)
	{
		LOG.enter("buildScreen", window);
		m_window = window;

		m_comparatorTab = new ComparatorTab(this, m_tableRows);
		m_comparatorTab.buildScreen(window);
		JPanel reqPanel = new JPanel(new java.awt.GridBagLayout());
		GridBagAdder.add(reqPanel, new JLabel("Requested State:"), 0, 0, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0);
		GridBagAdder.add(reqPanel, m_cmReqStateComboBox, 1, 0, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 15, 0, 0);
		GridBagAdder.add(reqPanel, m_refreshBtn, 2, 0, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0);
		m_comparatorTab.addControl(reqPanel);

		// The subsite tab shares the history tab, so both tabs write to one history.
		m_subsiteTab = new SubsiteTab(this, m_historyTab);
		// The screens have no status bar of their own.
		m_subsiteTab.buildScreen(window, null);

		m_tabbedPane = new JTabbedPane();
		m_tabbedPane.addTab("Comparator", m_comparatorTab);
		m_tabbedPane.addTab("Subsites", m_subsiteTab);
		m_tabbedPane.addTab("History", m_historyTab);
		add(m_tabbedPane, BorderLayout.CENTER);

		LOG.exit("buildScreen");
	}

	/**
	 * Clears the comparator and subsite rows before the reads run again; the history is kept.
	 */
	public void initialize()
	{
		LOG.enter("initialize");
		m_redundantAgentState = null;
		m_comparatorInstanceId = null;
		m_requestedState = null;
		// The null checks allow initialize to run before buildScreen has created the tabs.
		if (m_comparatorTab != null)
		{
			m_comparatorTab.initialize();
		}
		if (m_subsiteTab != null)
		{
			m_subsiteTab.initialize();
		}
		// Clears the selection before the reads; the comparator row's read selects the state
		// again.
		m_cmReqStateComboBox.setSelectedIndex(-1);
		LOG.exit("initialize");
	}

	// ------------------------------------------------------------------
	// Updater methods (named by the updater tables)
	// ------------------------------------------------------------------

	/**
	 * Result of registering the real-time pipe (traps).
	 */
	public void updateRegistration(int code)
	{
		LOG.enter("updateRegistration", code);
		m_registered = (code == 0);
		if (code == 0)
		{
			// The screen's own pipe is added only after the maker's registration succeeds.
			registerPipe(true);
		}
		else
		{
			LOG.error("updateRegistration - unable to register for traps: " + code);
			popupError("Unable to register for the device's state changes");
		}
		unlock();
		LOG.exit("updateRegistration");
	}

	/**
	 * Comparator name(s); only the first is shown.
	 */
	public void getInitialCmData(int code, String [] comparatorNames)
	{
		LOG.enter("getInitialCmData", new Object[]{code, comparatorNames});
		if (code == 0)
		{
			// A null or empty array passes a null name.
			m_comparatorTab.setComparatorName(
				(comparatorNames != null && comparatorNames.length > 0) ? comparatorNames[0] : null);
		}
		else
		{
			LOG.error("getInitialCmData - Error in getting the comparator name: " + code);
			popupError("Unable to get the comparator name from the device");
		}
		unlock();
		LOG.exit("getInitialCmData");
	}

	/**
	 * Comparator row of a trunking or conventional comparator (same layout as
	 * ComparatorTab.updateGRVParams).
	 */
	public void updateCmParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes,
			Integer [] requestedStates)
	{
		LOG.enter("updateCmParams", new Object[]{code, instanceIDs, states, causes, requestedStates});
		m_comparatorTab.updateGRVParams(code, instanceIDs, states, causes, requestedStates);
		LOG.exit("updateCmParams");
	}

	public void updatePSParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes)
	{
		updateEquipment("updatePSParams", ComparatorTab.POWER_SUPPLY_ROW, code, instanceIDs, states, causes);
	}

	public void updateFanParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes)
	{
		updateEquipment("updateFanParams", ComparatorTab.FAN_ROW, code, instanceIDs, states, causes);
	}

	public void updateSCBParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes)
	{
		updateEquipment("updateSCBParams", ComparatorTab.CONTROL_BOARD_ROW, code, instanceIDs, states, causes);
	}

	public void updateInfraLinkParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes)
	{
		updateEquipment("updateInfraLinkParams", ComparatorTab.INFRA_LINK_ROW, code, instanceIDs, states, causes);
	}

	public void updateMainAltParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes)
	{
		updateEquipment("updateMainAltParams", ComparatorTab.MAIN_ALT_ROW, code, instanceIDs, states, causes);
	}

	/**
	 * Subsite rows, handed to SubsiteTab (which unlocks the window and shows the error popup).
	 */
	public void updateSSParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes)
	{
		LOG.enter("updateSSParams", new Object[]{code, instanceIDs, states, causes});
		m_subsiteTab.updateSSParams(code, instanceIDs, states, causes);
		LOG.exit("updateSSParams");
	}

	/**
	 * Result of setting the requested state: on success the requested state shown follows the
	 * selection, on failure the selection goes back.
	 */
	public void updateCmReqState(int code)
	{
		LOG.enter("updateCmReqState", code);
		// Read at updater time. On failure the selection goes back to the last state known from
		// the device, e.g. Normal (9) after a failed set to Service (11).
		Integer selected = getSelectedStateNumber();
		if (code == 0)
		{
			m_requestedState = selected;
			m_comparatorTab.updateRequestedState(m_comparatorInstanceId, selected);
		}
		else
		{
			LOG.error("updateCmReqState - unable to set the requested state: " + code);
			selectState(m_requestedState);
			popupError("Unable to set the requested state of the comparator");
		}
		unlock();
		LOG.exit("updateCmReqState");
	}

	/**
	 * Redundant agent state; the first entry decides whether the comparator is active.
	 */
	public void updateCmRedAgent(int code, Integer [] states)
	{
		LOG.enter("updateCmRedAgent", new Object[]{code, states});
		if (code == 0)
		{
			// An empty array leaves the state null, which isActive counts as active.
			m_redundantAgentState = (states != null && states.length > 0) ? states[0] : null;
			m_comparatorTab.setRedundancyState(m_redundantAgentState);
		}
		else
		{
			m_redundantAgentState = null;
			LOG.error("updateCmRedAgent - Error in getting the redundant agent state: " + code);
			popupError("Unable to get the redundancy state from the device");
		}
		unlock();
		LOG.exit("updateCmRedAgent");
	}

	/**
	 * Result of deregistering the real-time pipe.
	 */
	public void updateDeRegistration(int code)
	{
		LOG.enter("updateDeRegistration", code);
		// Runs whatever the code: the screen treats itself as unregistered and removes its own
		// pipe even when deregistration fails.
		m_registered = false;
		registerPipe(false);
		if (code != 0)
		{
			LOG.warn("updateDeRegistration - deregistration failed: " + code);
		}
		unlock();
		LOG.exit("updateDeRegistration");
	}

	// ------------------------------------------------------------------
	// Conditions and listener methods (named by the listener tables)
	// ------------------------------------------------------------------

	/**
	 * Subsite data is read only from the active comparator of a redundant pair: false only when
	 * the last redundancy state read says the comparator is not the active one (an unknown state
	 * counts as active, since the conditions of one firing are checked before its reads run).
	 */
	public boolean isActive()
	{
		Integer state = m_redundantAgentState;
		// For example null gives true, 1 gives true and 2 gives false.
		return state == null || state.intValue() == REDUNDANT_AGENT_ACTIVE;
	}

	/**
	 * True when the user picked a requested state other than the comparator's current one (a
	 * selection made by the screen itself is equal, so it sends nothing).
	 */
	public boolean isSetRequired()
	{
		Integer selected = getSelectedStateNumber();
		// Nothing is sent until the comparator row has supplied an instance id.
		return selected != null && m_comparatorInstanceId != null && !selected.equals(m_requestedState);
	}

	/**
	 * Values of the requested-state set: the comparator instance and the selected state number.
	 */
	public String [] getCmReqState()
	{
		Integer selected = getSelectedStateNumber();
		// The second entry is null when nothing is selected.
		String [] values = new String[] {m_comparatorInstanceId, selected == null ? null : selected.toString()};
		LOG.debug("getCmReqState", (Object) values);
		return values;
	}

	/**
	 * Closes a running history log before the window closes; true when no log stays open.
	 */
	public boolean isLogClosed()
	{
		LOG.enter("isLogClosed");
		boolean closed = m_historyTab.stopLogging();
		LOG.exit("isLogClosed", Boolean.valueOf(closed));
		return closed;
	}

	/**
	 * Runs as the window closes, before the real-time pipe is deregistered.
	 */
	public void closeScreen()
	{
		LOG.enter("closeScreen");
		// Removes the pipe before deregistration so no trap reaches a closing screen.
		// updateDeRegistration's later call then sends nothing, because the flag already matches.
		registerPipe(false);
		if (m_window != null)
		{
			m_window.unlockWindow();
		}
		LOG.exit("closeScreen");
	}

	// ------------------------------------------------------------------
	// Traps
	// ------------------------------------------------------------------

	/**
	 * Values of a trap, one per varbind, named by the registered oid names (on any thread). Each
	 * "...State" name is one change; its instance is the value of the "...InstanceID" name and its
	 * cause the value of the "...Cause" name with the same prefix, e.g. cmSubSiteInstanceID = 7,
	 * cmSubSiteState = 3, cmSubSiteCause = 1 updates subsite 7.
	 */
	public void realTimeDataReceived(final String [] names, final Object [] values)
	{
		LOG.enter("realTimeDataReceived", new Object[]{names, values});
		if (names != null && values != null)
		{
			// Swing components are touched only on the event thread: the call is direct when
			// already on it, otherwise queued.
			if (SwingUtilities.isEventDispatchThread())
			{
				dispatchTrap(names, values);
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						dispatchTrap(names, values);
					}
				});
			}
		}
		LOG.exit("realTimeDataReceived");
	}

	/**
	 * Turns the named trap values into realTimeUpdate calls.
	 */
	void dispatchTrap(String [] names, Object [] values)
	{
		Map<String, Object> byName = new HashMap<String, Object>();
		// Stops at the shorter array, so extra names or values are ignored. Null names are
		// skipped, and for a duplicate name the last value wins.
		for (int i = 0; i < names.length && i < values.length; i++)
		{
			if (names[i] != null)
			{
				byName.put(names[i], values[i]);
			}
		}
		String uacName = m_comparatorTab == null ? null : m_comparatorTab.m_comparatorNameLabel.getText().trim();
		if (uacName == null || uacName.length() == 0)
		{
			uacName = System.getProperty("css.device.host", "127.0.0.1");
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 0; i < names.length && i < values.length; i++)
		{
			String name = names[i];
			// Only "...State" names with a value are changes; the InstanceID and Cause names are
			// only looked up through the map.
			if (name == null || !name.endsWith("State") || values[i] == null)
			{
				continue;
			}
			String prefix = name.substring(0, name.length() - "State".length());
			String instance = textOf(byName.get(prefix + "InstanceID"));
			// For a name like cmRequestedState the lookup tries cmRequestedInstanceID, then
			// cmInstanceID, then the comparator instance read earlier. The name ends in
			// "RequestedState", so the prefix is long enough to cut "Requested".
			if (instance == null && name.endsWith("RequestedState"))
			{
				instance = textOf(byName.get(prefix.substring(0, prefix.length() - "Requested".length())
					+ "InstanceID"));
				if (instance == null)
				{
					instance = m_comparatorInstanceId;
				}
			}
			// A redundancy change without an instance is recorded as instance "0".
			if (instance == null && name.endsWith("RedundantAgentState"))
			{
				instance = "0";
			}
			if (instance == null)
			{
				LOG.warn("dispatchTrap - no instance for " + name);
				continue;
			}
			// The cause is null when the trap has no matching Cause value.
			realTimeUpdate(uacName, name + "." + instance, textOf(values[i]), time,
				textOf(byName.get(prefix + "Cause")));
		}
	}

	/**
	 * A trap: objectId is "oidName.instance" of the changed state (e.g. "cmSubSiteState.7",
	 * "cmPwrSupplyState.1"), changedState and changedCause its new numbers. The row follows and
	 * the change is added to the history.
	 */
	public void realTimeUpdate(String uacName, String objectId, String changedState, String generationTime,
			String changedCause)
	{
		LOG.enter("realTimeUpdate", new Object[]{uacName, objectId, changedState, generationTime, changedCause});
		// The tabs exist only after buildScreen; earlier traps are dropped.
		if (objectId == null || m_comparatorTab == null)
		{
			LOG.warn("realTimeUpdate - ignored");
			LOG.exit("realTimeUpdate");
			return;
		}
		// Splits at the last dot: "cmSubSiteState.7" gives name cmSubSiteState and instance "7".
		// Without a dot the instance is "1".
		int dot = objectId.lastIndexOf('.');
		String name = dot < 0 ? objectId : objectId.substring(0, dot);
		String instance = dot < 0 ? "1" : objectId.substring(dot + 1);

		// Order matters: subsite names are routed first, so even a subsite "...RequestedState"
		// goes to the subsite tab.
		if (name.contains("SubSite"))
		{
			m_subsiteTab.realTimeUpdateSSParams(uacName, objectId, changedState, generationTime, changedCause);
		}
		else if (name.endsWith("RedundantAgentState"))
		{
			// A state that is not a number becomes null, which isActive counts as active.
			m_redundantAgentState = toInteger(changedState);
			m_comparatorTab.setRedundancyState(m_redundantAgentState);
			m_historyTab.updateHistoryTable(uacName, "Redundancy." + instance,
				m_comparatorTab.m_redundancyLabel.getText(), "");
		}
		else if (name.endsWith("RequestedState"))
		{
			Integer requested = toInteger(changedState);
			// Must be set before selectState. The selection can fire the combo box's action
			// listener, and isSetRequired then compares equal and sends nothing back.
			m_requestedState = requested;
			m_comparatorTab.updateRequestedState(instance, requested);
			selectState(requested);
			m_historyTab.updateHistoryTable(uacName, "Requested State." + instance,
				ComparatorTab.stateText(true, requested), "");
		}
		else
		{
			String item = itemOf(name);
			// texts is null when the name maps to no item or the tab has no matching row.
			String [] texts = item == null ? null
				: m_comparatorTab.updateInstance(item, instance, toInteger(changedState), toInteger(changedCause));
			if (texts != null)
			{
				m_historyTab.updateHistoryTable(uacName, item + "." + instance, texts[0], texts[1]);
			}
			else
			{
				LOG.warn("realTimeUpdate - no row for " + objectId);
			}
		}
		LOG.exit("realTimeUpdate");
	}

	/**
	 * Dumps the comparator and subsite tables into the history tab (and so its log file).
	 */
	public void writeInitDataToFile()
	{
		LOG.enter("writeInitDataToFile");
		if (m_comparatorTab != null)
		{
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("Comparator Tab Information: \n");
			strBuf.append("Comparator Name: " + m_comparatorTab.m_comparatorNameLabel.getText() + "\n");
			strBuf.append("Redundancy State: " + m_comparatorTab.m_redundancyLabel.getText() + "\n");
			strBuf.append("---------------------------------------------------------\n");
			strBuf.append("Item\t\tInstance\t\tState\t\tCause\t\tRequested State\n");
			strBuf.append("---------------------------------------------------------\n");
			// One line per row, with cells separated by tabs.
			for (int i = 0; i < m_comparatorTab.getRowCount(); i++)
			{
				for (int j = 0; j < m_comparatorTab.getColumnCount(); j++)
				{
					strBuf.append(m_comparatorTab.getCellText(i, j) + "\t\t");
				}
				strBuf.append("\n");
			}
			strBuf.append("---------------------------------------------------------\n\n");
			m_historyTab.appendString(strBuf.toString());
		}
		if (m_subsiteTab != null)
		{
			m_subsiteTab.writeInitDataToFile();
		}
		LOG.exit("writeInitDataToFile");
	}

	/**
	 * @return true between a successful registration of the real-time pipe and its deregistration
	 */
	public boolean isRegistered()
	{
		return m_registered;
	}

	/**
	 * Told by the Comparator tab: the first comparator instance and its requested state, which the
	 * combo box then shows.
	 */
	void setComparatorRequestedState(Integer instanceId, Integer requestedState)
	{
		m_comparatorInstanceId = instanceId == null ? null : instanceId.toString();
		// Set before selectState for the same reason as in realTimeUpdate: a selection made here
		// must not trigger a set.
		m_requestedState = requestedState;
		selectState(requestedState);
	}

	/**
	 * Comparator-tab item of a trap's oid name.
	 */
	static String itemOf(String name)
	{
		String item = null;
		// The equipment names are checked before the generic fallback. "cmFanState" gives FAN_ROW,
		// "cmState" gives COMPARATOR_ROW, and a name without "State" that matches no equipment
		// gives null.
		if (name.contains("PwrSupply"))
		{
			item = ComparatorTab.POWER_SUPPLY_ROW;
		}
		else if (name.contains("Fan"))
		{
			item = ComparatorTab.FAN_ROW;
		}
		else if (name.contains("StnCtrlBrd"))
		{
			item = ComparatorTab.CONTROL_BOARD_ROW;
		}
		else if (name.contains("InfraLink"))
		{
			item = ComparatorTab.INFRA_LINK_ROW;
		}
		else if (name.contains("MainAlt"))
		{
			item = ComparatorTab.MAIN_ALT_ROW;
		}
		else if (name.endsWith("State"))
		{
			item = ComparatorTab.COMPARATOR_ROW;
		}
		return item;
	}

	private void updateEquipment(String method, String item, int code, Integer [] instanceIDs,
			Integer [] states, Integer [] causes)
	{
		LOG.enter(method, new Object[]{code, instanceIDs, states, causes});
		if (code == 0)
		{
			// Equipment rows have no requested state, so null is passed.
			m_comparatorTab.updateItem(item, instanceIDs, states, causes, null);
		}
		else
		{
			LOG.error(method + " - Error in getting the " + item + " fields: " + code);
			popupError("Unable to get the " + item + " state from the device");
		}
		unlock();
		LOG.exit(method);
	}

	private Integer getSelectedStateNumber()
	{
		Object selected = m_cmReqStateComboBox.getSelectedItem();
		Integer number = null;
		// Matched by item text; no selection gives null.
		if (NORMAL_STATE.equals(selected))
		{
			number = Integer.valueOf(NORMAL_STATE_NUMBER);
		}
		else if (SERVICE_STATE.equals(selected))
		{
			number = Integer.valueOf(SERVICE_STATE_NUMBER);
		}
		return number;
	}

	/**
	 * Shows a state in the combo box (nothing selected for a state it does not offer); isSetRequired
	 * is false afterwards, so the listener row sends nothing.
	 */
	private void selectState(Integer state)
	{
		if (state != null && state.intValue() == NORMAL_STATE_NUMBER)
		{
			m_cmReqStateComboBox.setSelectedItem(NORMAL_STATE);
		}
		else if (state != null && state.intValue() == SERVICE_STATE_NUMBER)
		{
			m_cmReqStateComboBox.setSelectedItem(SERVICE_STATE);
		}
		else
		{
			m_cmReqStateComboBox.setSelectedIndex(-1);
		}
	}

	/**
	 * Adds this screen to (or removes it from) the service multiplexer's real-time pipes.
	 */
	private void registerPipe(boolean register)
	{
		// A request is sent only when the wanted state differs. On failure the flag keeps its old
		// value, so the next call tries again.
		if (register != m_pipeRegistered)
		{
			DataObject result = ServiceProtocolMultiplexer.getServiceProtocolMultiplexer().request(
				register ? REGISTER_PIPE : DEREGISTER_PIPE, PIPE_NAMES, PIPE_TYPES, new Object[] {this});
			if (result.getError() == 0)
			{
				m_pipeRegistered = register;
			}
			else
			{
				LOG.warn("registerPipe - " + register + " failed: " + result.getError());
			}
		}
	}

	private static String textOf(Object value)
	{
		return value == null ? null : value.toString();
	}

	private static Integer toInteger(String text)
	{
		try
		{
			// Trims before parsing: " 3 " gives 3, while "x" is logged and gives null.
			return text == null ? null : Integer.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			LOG.error("toInteger - not a number: " + text);
			return null;
		}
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
		// Hidden windows get no popup; the error is logged only.
		if (m_window != null && m_window.isVisible())
		{
			m_errPopup.display(text);
		}
	}
}
