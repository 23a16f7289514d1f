/*
 * Shows one table row per subsite with its number, a state text and a cause text. Those rows are
 * updated from bulk replies through updateSSParams and from single changes through
 * realTimeUpdateSSParams. Both paths turn numeric state and cause codes into text through two
 * static maps, using "N/A" for codes the maps lack. buildScreen must run first because it creates
 * m_table, which every other method uses. Real-time changes and the text dump from
 * writeInitDataToFile go to the shared HistoryTab.
 */
package css.device.cm.screens;

import css.core.screens.tools.StatusBarListener;
import css.core.util.CssConstants;
import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.component.CssJTable;
import css.core.util.popup.ErrorPopup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import pnm.ui.UIInternalFrame;

public class SubsiteTab extends JPanel implements CssConstants
{
    private static final long serialVersionUID = 1L;
    private final String N_A = "N/A";
	private final String [] TABLE_COLUMN_NAMES = {	"Subsite ID",
													"State",
													"Cause"	};
	private final int [] TABLE_COLUMN_WIDTHS = {75, 90, 250}; 
    
	private final boolean [] TABLE_COLUMN_STATES = {false, false, false};
	/**
	 * Column 0 holds the subsite number, which initialize and the update methods never overwrite.
	 */
	private final int STATE_INDEX = 1;
	private final int CAUSE_INDEX = 2;
    
    /**
     * Table row count, copied once from the screen; updates for subsite numbers beyond it are not
     * written.
     */
    private final int NUMBER_OF_SUBSITES;

    public static final int GRV_NUMBER_OF_SUBSITES = 96;
    public static final int CONV_CM_NUMBER_OF_SUBSITES = 64;
	
    private static final CssLogger LOG = CssLogger.getCssLogger(SubsiteTab.class);
    public CssJTable m_table;
    private UIInternalFrame m_window;
    private ErrorPopup m_errPopup = new ErrorPopup();
    private HistoryTab m_history;

    /**
     * Filled once in the static block and shared by all instances; a state with no entry, such as
     * 1, shows as N/A.
     */
    private static HashMap<Integer, String> c_mapSSState = new HashMap<Integer, String>();
    private static HashMap<Integer, String> c_mapSSCause = new HashMap<Integer, String>();
    
    static
	{
		c_mapSSState.put(new Integer(2), "Critical Malfunction");
		c_mapSSState.put(new Integer(3), "Enabled");
		c_mapSSState.put(new Integer(4), "Unconfigured");
		c_mapSSState.put(new Integer(5), "Warning Malfunction");
		
		c_mapSSCause.put(new Integer(1), "No Reason");
		c_mapSSCause.put(new Integer(2), "Subsite Link Down");
		c_mapSSCause.put(new Integer(4), "Subsite Link Not Configured By User");
		c_mapSSCause.put(new Integer(5), "BR protocol version mismatch detected");
		c_mapSSCause.put(new Integer(6), "Analog link of the subsite is down");
	}
    
    /**
     * Only stores the history tab and the subsite count; the table is not created until
     * buildScreen.
     */
    public SubsiteTab(CmStatusPanelScreen screen, HistoryTab historyTab)
    {
    	LOG.enter("SubsiteTab", new Object[]{historyTab});
    	m_history = historyTab;
		this.setLayout(new GridBagLayout());
		// Requires screen.m_numberOfSubsites to be set already, which subclass constructors
		// do before this tab is built.
		NUMBER_OF_SUBSITES = screen.m_numberOfSubsites;
    	LOG.exit("SubsiteTab");		
    }
    
    /**
     * Widths and editor states are read by column index, so both arrays need an entry for each of
     * the three columns. The editor component is fetched for cell (0,0) on every pass and cast to
     * JTextField, which relies on the table's default text editor; with every state false it ends
     * up disabled.
     */
    private void setTableColumnsWidthsAndStates(final JTable table)
    {
        JTextField tcef = null;
        TableColumn col = null;

        for (int i = 0; i < table.getColumnCount(); i++)
        {
            col = table.getColumnModel().getColumn(i);

            tcef = (JTextField)(table.getCellEditor(0,0).getTableCellEditorComponent(
                    table, null, true, 0, i));

            col.setMinWidth(TABLE_COLUMN_WIDTHS[i]);
			col.setPreferredWidth(TABLE_COLUMN_WIDTHS[i]);
			tcef.setEnabled(TABLE_COLUMN_STATES[i]);
        }
    }
    
    public void buildScreen(UIInternalFrame window, final StatusBarListener statusBarListener)
    {
    	LOG.enter("buildScreen", new Object[]{window, statusBarListener});
        m_window = window;
    
		// Rows are pre-filled with their one-based subsite number as a string, so with 32 subsites
		// the IDs run "1" to "32". The update methods rely on row index = subsite number - 1.
		Object[][] tableData = new Object[NUMBER_OF_SUBSITES][3];
	
	    for(int i = 0; i < tableData.length; i++)
	    {
	        tableData[i] = new Object[] { (new Integer(i + 1)).toString(), "", "" };
	    }
	
	    DefaultTableModel dtm = new DefaultTableModel(tableData, TABLE_COLUMN_NAMES);
	    
	    m_table = new CssJTable(dtm);
		
        m_table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        m_table.getTableHeader().setReorderingAllowed(false);
        m_table.setShowHorizontalLines(true);
        m_table.setShowVerticalLines(true);
        setTableColumnsWidthsAndStates(m_table);
        m_table.setPreferredScrollableViewportSize(m_table.getSize());

		JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(m_table);
        scrollPane.setPreferredSize(m_table.getPreferredScrollableViewportSize());
        	
        GridBagAdder.add(this, scrollPane, 0, 0, 1.0, 1.0, 1, 1, GridBagConstraints.WEST, 
			GridBagConstraints.BOTH, 10, 5, 5, 5, 0, 0);

        initialize();
	    LOG.exit("buildScreen");
    }

	public void initialize()
	{
	    LOG.enter("initialize");
		// Blanks state and cause in every row while keeping the subsite numbers; needs m_table
		// from buildScreen.
		for(int i = 0; i < m_table.getRowCount(); i++)
		{
			for(int j = STATE_INDEX; j < m_table.getColumnCount(); j++)
			{
				m_table.setValueAt("", i, j);
			}
		}
	    LOG.exit("initialize");
	}   
	
	/**
	 * instanceIDs, states and causes are parallel arrays, and entry i sets row instanceIDs[i] - 1.
	 * For example, instanceIDs {3}, states {3} and causes {1} write "Enabled" and "No Reason" into
	 * row 2. When states or causes is null, no row is changed.
	 */
	public void updateSSParams(int code, Integer [] instanceIDs, Integer [] states, Integer [] causes)
	{
	    LOG.enter("updateSSParams", new Object[]{code, instanceIDs, states, causes});
	 
        try
	    {
            if(code == 0) // if no error during remote request
	        {
            	if(instanceIDs != null)
            	{
            		// An oversized reply is logged but still processed for its first
            		// NUMBER_OF_SUBSITES entries, because of the loop bound.
            		if(instanceIDs.length > NUMBER_OF_SUBSITES)
    	            {
    	            	LOG.error(new Object[]{"updateSSParams - Max Subsite Instance ID out of range: ", 
    							               (new Integer(instanceIDs.length))});
    	            }
                
                    for(int i = 0; (i < instanceIDs.length) && (i < NUMBER_OF_SUBSITES); i++)
        	        {
    	                int pos = instanceIDs[i].intValue() - 1;
    	                    
    	                if( states != null && causes!= null)
    	                	updateSSStateCause(pos, states[i], causes[i]);
        	        }
            	}
				else
				{
					LOG.error("updateSSParams - Subsite Instance is set to null"); 
				}  
	        }
	        else
	        {
	            LOG.error("updateSSParams - Error in getting Subsite State and Cause fields");
	            popupError(-393372);	
	        }
        }
        catch(NumberFormatException e)
        {
            LOG.error("updateSSParams - Number Format Exception while updating SS Params", e);            
        }

        // Runs after the success branch, the error branch and a caught NumberFormatException, so
        // the window is unlocked after each reply.
        m_window.unlockWindow();
	    LOG.exit("updateSSParams");
	}

	/**
	 * Maps both codes to text with N/A as the fallback, then writes row pos; a pos at or above
	 * NUMBER_OF_SUBSITES is only logged. Unlike the real-time path, nothing goes to the history
	 * tab.
	 */
	public void updateSSStateCause(int pos, int digStateToUpdate, int digCauseToUpdate)
	{
		LOG.enter("updateSSStateCause", new Object[]{pos, digStateToUpdate, digCauseToUpdate});
		String strStateToUpdate = c_mapSSState.get(new Integer(digStateToUpdate));
		String strCauseToUpdate = c_mapSSCause.get(new Integer(digCauseToUpdate));
		
		if(null == strStateToUpdate)
			strStateToUpdate = N_A;

		if(null == strCauseToUpdate)
			strCauseToUpdate = N_A;
		
		// Update the subsite row in the table
		if( pos < NUMBER_OF_SUBSITES )
		{
		    m_table.setValueAt(strStateToUpdate, pos, STATE_INDEX);
		    m_table.setValueAt(strCauseToUpdate, pos, CAUSE_INDEX);
		}
		else
		{
		    LOG.error(new Object[]{"updateSSStateCause - ubSite number out of range: ", new Integer(pos + 1)});
		}
		LOG.exit("updateSSStateCause");
	}

	 /**
	  * The subsite number is the text after the last dot of objectId. An objectId ending in ".5"
	  * with changedState "3" and changedCause "2" sets row 4 to Enabled and Subsite Link Down and
	  * adds "Subsite.5" to history.
	  */
	 public void realTimeUpdateSSParams(String uacName, String objectId, String changedState, String generationTime, String changedCause)
	 {
	     LOG.enter("realTimeUpdateSSParams", new Object[]{uacName, objectId, changedState, generationTime, changedCause});      
	 
	     // -1 is a key in neither map and fails the pos range check. Parsing stops at the first
	     // bad value, so a bad index drops the update and a bad state or cause leaves that text
	     // and any later one as N/A.
	     int digStateToUpdate = -1;
	     int digCauseToUpdate = -1;
	     int pos = -1;
	     
	     try
	     {	
	         // With no dot in objectId, lastIndexOf returns -1 and the whole string is parsed as
	         // the number.
	         String index = objectId.substring(objectId.lastIndexOf(".") + 1);
	         pos = (new Integer(index)).intValue() - 1;

	         digStateToUpdate = new Integer(changedState);
	         digCauseToUpdate = new Integer(changedCause);
	     }
	     catch(NumberFormatException e)
	     {
	         LOG.error("realTimeUpdateSSParams - Number Format Exception while processing the Trap for SS", e);            
	     }

	     
	     String strStateToUpdate = c_mapSSState.get(new Integer(digStateToUpdate));
	     String strCauseToUpdate = c_mapSSCause.get(new Integer(digCauseToUpdate));
	 
	     if(null == strStateToUpdate)
	         strStateToUpdate = N_A ;
	 
	     if(null == strCauseToUpdate)
	         strCauseToUpdate = N_A ;
	     
		// Update the subsite row in the table
	     if( pos >= 0 && pos < NUMBER_OF_SUBSITES )
	     {
	         m_table.setValueAt(strStateToUpdate, pos, STATE_INDEX);
	         m_table.setValueAt(strCauseToUpdate, pos, CAUSE_INDEX);

	         //we have to update history tab to reflect
	         String itemName = "Subsite." + (pos + 1);
	         m_history.updateHistoryTable(uacName, itemName, strStateToUpdate, strCauseToUpdate);
	     }
	     else
	     {
	         LOG.error(new Object[]{"realTimeUpdateSSParams - Subsite number out of range: ", new Integer(pos + 1)});
	     }
	 
	     LOG.exit("realTimeUpdateSSParams");      
	 }
	 
	 /**
	  * Builds a text dump of every row, with two tabs after each cell, framed by a title and
	  * dashed rules, and hands it to HistoryTab.appendString.
	  */
	 public void writeInitDataToFile()
	 {
	     LOG.enter("writeInitDataToFile");
	     String title = "Subsite Tab Information: \n";
	     StringBuffer strBuf = new StringBuffer();
	     
	     strBuf.append(title);
	     strBuf.append("---------------------------------------------------------\n");
	     strBuf.append("Subsite ID\t\tState\t\t\tCause\n");
	     strBuf.append("---------------------------------------------------------\n");
	     
	     for(int i = 0; i < m_table.getRowCount(); i++)
	     {
	         for(int j = 0; j < m_table.getColumnCount(); j++)
	         {
	             strBuf.append(m_table.getValueAt(i, j) + "\t\t");
	         }
	         strBuf.append("\n");
	     }
	     
	     strBuf.append("---------------------------------------------------------\n\n");
	     
	     m_history.appendString(strBuf.toString());
	     LOG.exit("writeInitDataToFile");
	 }
	 
    private void popupError(int errorCode)
    {
        LOG.enter("popupError", new Object[]{errorCode});
        // No popup is shown while the window is hidden.
        if(m_window.isVisible())
            m_errPopup.display(errorCode);
        LOG.exit("popupError");
    }
} // end of SubsiteTab class
