/*
 * Keeps a read-only table model of comparator and equipment rows, grouped by item, plus labels for
 * the comparator name and the redundancy state. The constructor seeds one blank row per item
 * through initialize. Bulk updates (updateGRVParams, updateComparator, updateItem) replace an
 * item's whole group of rows. updateInstance and updateRequestedState patch single rows that
 * findRow locates. State and cause numbers become text through the static maps, and null or
 * unknown codes show N/A. buildScreen places the widgets and supplies the window that updates
 * unlock and that gates error popups; until it runs, both steps are skipped.
 */
package css.device.cm.screens;

import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.component.CssJTable;
import css.core.util.popup.ErrorPopup;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pnm.ui.UIInternalFrame;

/**
 * Tab with the comparator and its equipment (power supply, fan, control board, links): one table
 * row per item and instance with state, cause and, for the comparator, the requested state. Above
 * the table it shows the comparator name and redundancy state and the controls the screen adds.
 */
public class ComparatorTab extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final CssLogger LOG = CssLogger.getCssLogger(ComparatorTab.class);

    public static final String COMPARATOR_ROW = "Comparator";
    public static final String POWER_SUPPLY_ROW = "Power Supply";
    public static final String FAN_ROW = "Fan";
    public static final String CONTROL_BOARD_ROW = "Station Control Board";
    public static final String INFRA_LINK_ROW = "Infrastructure Link";
    public static final String MAIN_ALT_ROW = "Main/Alternate";

    /**
     * Text for any null or unmapped code and for a null or empty comparator name.
     */
    private static final String N_A = "N/A";
    private static final String [] TABLE_COLUMN_NAMES = {	"Item",
    														"Instance",
    														"State",
    														"Cause",
    														"Requested State" };
    /**
     * Column positions in TABLE_COLUMN_NAMES order; every row array built here has exactly these
     * five cells.
     */
    private static final int ITEM_INDEX = 0;
    private static final int INSTANCE_INDEX = 1;
    private static final int STATE_INDEX = 2;
    private static final int CAUSE_INDEX = 3;
    private static final int REQUESTED_INDEX = 4;

    /**
     * Comparator states and causes; the state numbers are those of the comparator mode (9 Normal,
     * 11 Service).
     */
    private static final Map<Integer, String> c_mapCmState = new HashMap<Integer, String>();
    private static final Map<Integer, String> c_mapCmCause = new HashMap<Integer, String>();
    /**
     * States and causes of the other equipment rows.
     */
    private static final Map<Integer, String> c_mapEqState = new HashMap<Integer, String>();
    private static final Map<Integer, String> c_mapEqCause = new HashMap<Integer, String>();
    /**
     * Only the active-agent constant and 2 are mapped, so any other redundancy value shows N/A.
     */
    private static final Map<Integer, String> c_mapRedAgent = new HashMap<Integer, String>();

    /**
     * Filled once when the class loads and only read afterwards; all tabs share these maps through
     * the static stateText and causeText.
     */
    static
    {
        c_mapCmState.put(Integer.valueOf(2), "Reset");
        c_mapCmState.put(Integer.valueOf(3), "Critical Malfunction");
        c_mapCmState.put(Integer.valueOf(4), "Configuration");
        c_mapCmState.put(Integer.valueOf(5), "Major Malfunction");
        c_mapCmState.put(Integer.valueOf(6), "Disabled");
        c_mapCmState.put(Integer.valueOf(7), "Standby");
        c_mapCmState.put(Integer.valueOf(8), "Warning Malfunction");
        // Normal and Service take their keys from the CmStatusPanelScreen constants instead of
        // literals, so the screen's constants decide which numbers read as Normal and Service.
        c_mapCmState.put(Integer.valueOf(CmStatusPanelScreen.NORMAL_STATE_NUMBER), "Normal");
        c_mapCmState.put(Integer.valueOf(10), "Initialization");
        c_mapCmState.put(Integer.valueOf(CmStatusPanelScreen.SERVICE_STATE_NUMBER), "Service");

        c_mapCmCause.put(Integer.valueOf(1), "No Reason");
        c_mapCmCause.put(Integer.valueOf(2), "Requested By User");
        c_mapCmCause.put(Integer.valueOf(3), "Hardware Failure");
        c_mapCmCause.put(Integer.valueOf(4), "Software Failure");
        c_mapCmCause.put(Integer.valueOf(5), "Configuration Error");
        c_mapCmCause.put(Integer.valueOf(6), "Link Down");

        c_mapEqState.put(Integer.valueOf(1), "Disabled");
        c_mapEqState.put(Integer.valueOf(2), "Critical Malfunction");
        c_mapEqState.put(Integer.valueOf(3), "Enabled");
        c_mapEqState.put(Integer.valueOf(4), "Unconfigured");
        c_mapEqState.put(Integer.valueOf(5), "Warning Malfunction");

        c_mapEqCause.put(Integer.valueOf(1), "No Reason");
        c_mapEqCause.put(Integer.valueOf(2), "Link Down");
        c_mapEqCause.put(Integer.valueOf(3), "Hardware Failure");
        c_mapEqCause.put(Integer.valueOf(4), "Not Configured By User");
        c_mapEqCause.put(Integer.valueOf(5), "Over Temperature");
        c_mapEqCause.put(Integer.valueOf(6), "Input Power Failure");

        c_mapRedAgent.put(Integer.valueOf(CmStatusPanelScreen.REDUNDANT_AGENT_ACTIVE), "Active");
        c_mapRedAgent.put(Integer.valueOf(2), "Standby");
    }

    public CssJTable m_table;
    public JLabel m_comparatorNameLabel;
    public JLabel m_redundancyLabel;

    private final CmStatusPanelScreen m_screen;
    /**
     * A private copy of the item names, so later changes to the caller's array do not change which
     * rows initialize rebuilds.
     */
    private final String [] m_tableRows;
    private DefaultTableModel m_model;
    private JPanel m_controlPanel;
    /**
     * Stays null until buildScreen; unlock and popupError test it before use.
     */
    private UIInternalFrame m_window;
    private ErrorPopup m_errPopup = new ErrorPopup();

    /**
     * @param screen the owning screen, told the comparator's instance and requested state
     * @param tableRows the item names, one row each until an update brings more instances
     */
    public ComparatorTab(CmStatusPanelScreen screen, String [] tableRows)
    {
        LOG.enter("ComparatorTab", (Object) tableRows);
        m_screen = screen;
        // A null list falls back to a single Comparator row.
        m_tableRows = tableRows == null ? new String[] {COMPARATOR_ROW} : tableRows.clone();
        setLayout(new GridBagLayout());

        // Users can never edit cells; all content arrives through setValueAt, insertRow and addRow
        // in the update methods.
        m_model = new DefaultTableModel(TABLE_COLUMN_NAMES, 0)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        m_table = new CssJTable(m_model);
        m_table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        m_table.getTableHeader().setReorderingAllowed(false);
        m_table.setShowHorizontalLines(true);
        m_table.setShowVerticalLines(true);

        m_comparatorNameLabel = new JLabel(" ");
        m_redundancyLabel = new JLabel(" ");
        m_controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Runs last because it needs the model and both labels to exist already.
        initialize();
        LOG.exit("ComparatorTab");
    }

    /**
     * Lays out the tab; the window is unlocked by every update.
     */
    public void buildScreen(UIInternalFrame window)
    {
        LOG.enter("buildScreen", window);
        m_window = window;
        JPanel header = new JPanel(new GridBagLayout());
        GridBagAdder.add(header, new JLabel("Comparator Name:"), 0, 0, 0.0, 0.0, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.NONE, 2, 2, 2, 5, 0, 0);
        GridBagAdder.add(header, m_comparatorNameLabel, 1, 0, 1.0, 0.0, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 2, 2, 2, 2, 0, 0);
        GridBagAdder.add(header, new JLabel("Redundancy State:"), 0, 1, 0.0, 0.0, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.NONE, 2, 2, 2, 5, 0, 0);
        GridBagAdder.add(header, m_redundancyLabel, 1, 1, 1.0, 0.0, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 2, 2, 2, 2, 0, 0);

        GridBagAdder.add(this, header, 0, 0, 1.0, 0.0, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, 10, 5, 5, 5, 0, 0);
        GridBagAdder.add(this, new JScrollPane(m_table), 0, 1, 1.0, 1.0, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, 5, 5, 5, 5, 0, 0);
        GridBagAdder.add(this, m_controlPanel, 0, 2, 1.0, 0.0, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, 5, 5, 10, 5, 0, 0);
        LOG.exit("buildScreen");
    }

    /**
     * Adds controls of the owning screen (requested state, refresh) below the table.
     */
    public void addControl(JComponent component)
    {
        // Components can be added before or after buildScreen, because the control panel exists
        // from the constructor on.
        m_controlPanel.add(component);
    }

    /**
     * One empty row per item, the name and redundancy labels cleared.
     */
    public void initialize()
    {
        LOG.enter("initialize");
        // Clearing first also drops the extra instance rows that updates inserted, so each item
        // ends up with exactly one blank row again, in m_tableRows order.
        m_model.setRowCount(0);
        for (int i = 0; i < m_tableRows.length; i++)
        {
            m_model.addRow(new Object[] {m_tableRows[i], "", "", "", ""});
        }
        m_comparatorNameLabel.setText(" ");
        m_redundancyLabel.setText(" ");
        LOG.exit("initialize");
    }

    /**
     * Comparator row of a GRV8000 comparator: the four arrays are parallel, one entry per
     * instance. Acts only when code is 0 (else an error popup); always unlocks the window.
     */
    public void updateGRVParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes,
    		Integer [] requestedStates)
    {
        LOG.enter("updateGRVParams", new Object[]{code, instanceIDs, states, causes, requestedStates});
        // Any nonzero code leaves the table as it was. The popup appears only if the window exists
        // and is visible; otherwise the error is only logged.
        if (code == 0)
        {
            updateComparator(instanceIDs, states, causes, requestedStates);
        }
        else
        {
            LOG.error("updateGRVParams - Error in getting the comparator fields: " + code);
            popupError("Unable to get the comparator state from the device");
        }
        // Unlocks on both branches, so a failed read does not leave the window locked.
        unlock();
        LOG.exit("updateGRVParams");
    }

    /**
     * Puts the comparator rows and tells the screen the first instance and its requested state.
     */
    void updateComparator(Integer [] instanceIDs, Integer [] states, Integer [] causes,
    		Integer [] requestedStates)
    {
        updateItem(COMPARATOR_ROW, instanceIDs, states, causes, requestedStates);
        // The screen learns only about the first instance. It hears nothing when there are no ids
        // or the first id is null. A missing or empty requested array passes null.
        if (instanceIDs != null && instanceIDs.length > 0 && instanceIDs[0] != null)
        {
            Integer requested = (requestedStates != null && requestedStates.length > 0)
                ? requestedStates[0] : null;
            m_screen.setComparatorRequestedState(instanceIDs[0], requested);
        }
    }

    /**
     * Replaces the rows of one item by one row per instance (the item keeps its place). An item
     * this tab has no row for is only logged.
     */
    public void updateItem(String item, Integer [] instanceIDs, Integer [] states, Integer [] causes,
    		Integer [] requestedStates)
    {
        LOG.enter("updateItem", new Object[]{item, instanceIDs, states, causes, requestedStates});
        // first is the topmost row of this item. The removal loop depends on an item's rows
        // staying adjacent, which every insert in this class keeps true.
        int first = findRow(item, null);
        if (first < 0)
        {
            LOG.warn("updateItem - no row for " + item);
        }
        else if (instanceIDs == null)
        {
            LOG.error("updateItem - " + item + " instance is set to null");
        }
        else
        {
            // Deletes each following row of the same item, so only the first row is left to
            // overwrite. For example, three Power Supply rows for instances 1, 2 and 3 shrink to
            // one.
            while (first + 1 < m_model.getRowCount() && item.equals(m_model.getValueAt(first + 1, ITEM_INDEX)))
            {
                m_model.removeRow(first + 1);
            }
            // Only the Comparator item uses the comparator maps for state and cause. The requested
            // column always uses comparator state texts.
            boolean comparator = COMPARATOR_ROW.equals(item);
            // Runs at least once, so an empty id array still leaves one row, with its cells
            // blanked to empty strings. Example: Comparator with ids {1, 2} and states {9} gives
            // row "1" as Normal and row "2" as N/A, because valueAt returns null past the end. A
            // null id shows as the text null.
            for (int i = 0; i < Math.max(1, instanceIDs.length); i++)
            {
                Object [] row = new Object[] {item, "", "", "", ""};
                if (i < instanceIDs.length)
                {
                    row[INSTANCE_INDEX] = String.valueOf(instanceIDs[i]);
                    row[STATE_INDEX] = stateText(comparator, valueAt(states, i));
                    row[CAUSE_INDEX] = causeText(comparator, valueAt(causes, i));
                    // With no requested array the cell stays empty; with an array that is too
                    // short, the cell shows N/A.
                    row[REQUESTED_INDEX] = requestedStates == null ? ""
                        : stateText(true, valueAt(requestedStates, i));
                }
                // Instance 0 reuses the item's existing row, so the item keeps its place. Later
                // instances are inserted directly under it, in array order.
                if (i == 0)
                {
                    for (int j = 0; j < row.length; j++)
                    {
                        m_model.setValueAt(row[j], first, j);
                    }
                }
                else
                {
                    m_model.insertRow(first + i, row);
                }
            }
        }
        LOG.exit("updateItem");
    }

    /**
     * Sets state and cause of one instance (a trap); a new instance gets its own row.
     * @return the state and cause texts shown, or null when this tab has no such item
     */
    public String [] updateInstance(String item, String instance, Integer state, Integer cause)
    {
        LOG.enter("updateInstance", new Object[]{item, instance, state, cause});
        // Remains null when the item has no row, which tells the caller nothing was shown.
        String [] texts = null;
        int first = findRow(item, null);
        if (first >= 0)
        {
            boolean comparator = COMPARATOR_ROW.equals(item);
            texts = new String[] {stateText(comparator, state), causeText(comparator, cause)};
            // Looks for the exact instance first. If it is absent, the item's blank placeholder
            // row is claimed; otherwise a new row goes after the item's last row, keeping the
            // group adjacent.
            int row = findRow(item, instance);
            if (row < 0)
            {
                // An empty instance cell means the row is still the placeholder from initialize or
                // from an update that had no ids.
                if ("".equals(m_model.getValueAt(first, INSTANCE_INDEX)))
                {
                    row = first;
                }
                else
                {
                    row = first;
                    while (row + 1 < m_model.getRowCount() && item.equals(m_model.getValueAt(row + 1, ITEM_INDEX)))
                    {
                        row++;
                    }
                    // Example: an item occupying rows 1 and 2 stops the scan at 2, and the new row
                    // is inserted at 3.
                    row++;
                    m_model.insertRow(row, new Object[] {item, "", "", "", ""});
                }
                // The instance is stored exactly as passed. updateItem writes String.valueOf of
                // the id, so later lookups match only if callers use that same text.
                m_model.setValueAt(instance, row, INSTANCE_INDEX);
            }
            m_model.setValueAt(texts[0], row, STATE_INDEX);
            m_model.setValueAt(texts[1], row, CAUSE_INDEX);
        }
        LOG.exit("updateInstance", texts);
        return texts;
    }

    /**
     * Sets the requested-state cell of a comparator instance.
     */
    public void updateRequestedState(String instance, Integer requested)
    {
        // Falls back to the first comparator row when no row holds this instance, for example
        // before any instance has been filled in.
        int row = findRow(COMPARATOR_ROW, instance);
        if (row < 0)
        {
            row = findRow(COMPARATOR_ROW, null);
        }
        if (row >= 0)
        {
            // Uses comparator state texts, so a null or unknown requested value shows N/A.
            m_model.setValueAt(stateText(true, requested), row, REQUESTED_INDEX);
        }
    }

    public void setComparatorName(String name)
    {
        m_comparatorNameLabel.setText(name == null || name.length() == 0 ? N_A : name);
    }

    public void setRedundancyState(Integer state)
    {
        // Null and unmapped values both end up as N/A.
        String text = state == null ? null : c_mapRedAgent.get(state);
        m_redundancyLabel.setText(text == null ? N_A : text);
    }

    /**
     * @return the cell text at a row and column, for the screen's text dump
     */
    public String getCellText(int row, int column)
    {
        Object value = m_model.getValueAt(row, column);
        // A null cell gives an empty string. An out-of-range row or column throws from
        // DefaultTableModel.
        return value == null ? "" : value.toString();
    }

    public int getRowCount()
    {
        return m_model.getRowCount();
    }

    public int getColumnCount()
    {
        return m_model.getColumnCount();
    }

    /**
     * Text of a state number: comparator states for the comparator, equipment states otherwise.
     */
    public static String stateText(boolean comparator, Integer state)
    {
        // Null and codes missing from the chosen map both give N/A. For example, 3 reads Critical
        // Malfunction for the comparator but Enabled for equipment.
        String text = state == null ? null : (comparator ? c_mapCmState : c_mapEqState).get(state);
        return text == null ? N_A : text;
    }

    public static String causeText(boolean comparator, Integer cause)
    {
        // Same rule as stateText; for example, cause 2 reads Requested By User for the comparator
        // but Link Down for equipment.
        String text = cause == null ? null : (comparator ? c_mapCmCause : c_mapEqCause).get(cause);
        return text == null ? N_A : text;
    }

    private int findRow(String item, String instance)
    {
        // Scans from the top and returns the first match, or -1 if there is none. A null instance
        // matches any row of the item, which means the item's first row. item must not be null.
        for (int i = 0; i < m_model.getRowCount(); i++)
        {
            if (item.equals(m_model.getValueAt(i, ITEM_INDEX))
                && (instance == null || instance.equals(m_model.getValueAt(i, INSTANCE_INDEX))))
            {
                return i;
            }
        }
        return -1;
    }

    private static Integer valueAt(Integer [] values, int i)
    {
        // A null array, or an index past its end, gives null, which the text lookups show as N/A.
        return (values != null && i < values.length) ? values[i] : null;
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
        // Without a built, visible window the popup is skipped, so the message reaches only the
        // log.
        if (m_window != null && m_window.isVisible())
        {
            m_errPopup.display(text);
        }
    }
}
