package css.device.cm.screens;

import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.component.CssJTable;
import css.core.util.popup.ErrorPopup;
import css.device.common.util.FileLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * Tab listing every state change reported by a trap (newest last), with text blocks such as the
 * subsite table dump below it. The history can also be logged to a file the user picks; starting a
 * log first writes the current screen data into it.
 */
public class HistoryTab extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final CssLogger LOG = CssLogger.getCssLogger(HistoryTab.class);

    private static final String [] TABLE_COLUMN_NAMES = {	"Time",
    														"UAC Name",
    														"Item",
    														"State",
    														"Cause"	};
    private static final String START_LOG_TEXT = "Start Logging";
    private static final String STOP_LOG_TEXT = "Stop Logging";

    public CssJTable m_table;
    public JTextArea m_textArea;
    public JButton m_logBtn;

    private DefaultTableModel m_model;
    /**
     * Volatile and always copied into a local before use, so a stopLogging between the null check
     * and the write cannot leave a caller holding null.
     */
    private volatile FileLogger m_fileLogger = null;
    private Runnable m_initDataWriter = null;
    private ErrorPopup m_errPopup = new ErrorPopup();

    /**
     * Builds the table, the text area and the log button.
     */
    public HistoryTab()
    {
        LOG.enter("HistoryTab");
        setLayout(new GridBagLayout());

        // No cell is editable, so rows change only through updateHistoryTable (append) and
        // initialize (clear).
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

        // Six rows by forty columns is only the preferred size; longer text scrolls.
        m_textArea = new JTextArea(6, 40);
        m_textArea.setEditable(false);

        m_logBtn = new JButton(START_LOG_TEXT);
        m_logBtn.setToolTipText("Log the history to a file");
        m_logBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                toggleLogging();
            }
        });

        // Extra height is split 0.7 to the table and 0.3 to the text area; the button in row 2 has
        // weight 0, so it keeps its own size, aligned right.
        GridBagAdder.add(this, new JScrollPane(m_table), 0, 0, 1.0, 0.7, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, 10, 5, 5, 5, 0, 0);
        GridBagAdder.add(this, new JScrollPane(m_textArea), 0, 1, 1.0, 0.3, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, 5, 5, 5, 5, 0, 0);
        GridBagAdder.add(this, m_logBtn, 0, 2, 0.0, 0.0, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.NONE, 5, 5, 10, 5, 0, 0);
        LOG.exit("HistoryTab");
    }

    /**
     * Sets what writes the current screen data when a log file is started (the owning screen's
     * tables).
     */
    public void setInitDataWriter(Runnable initDataWriter)
    {
        m_initDataWriter = initDataWriter;
    }

    /**
     * Adds one state change, e.g. ("127.0.0.1", "Subsite.7", "Enabled", "No Reason"), with the
     * current time.
     */
    public void updateHistoryTable(String uacName, String itemName, String state, String cause)
    {
        LOG.enter("updateHistoryTable", new Object[]{uacName, itemName, state, cause});
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        m_model.addRow(new Object[] {time, uacName, itemName, state, cause});
        // Log line fields are tab-separated in the same order as the table columns, ending in a
        // new line.
        writeToLog(time + "\t" + uacName + "\t" + itemName + "\t" + state + "\t" + cause + "\n");
        LOG.exit("updateHistoryTable");
    }

    /**
     * Adds a text block (it ends in a new line) below the table and to the log file.
     */
    public void appendString(String text)
    {
        LOG.enter("appendString");
        m_textArea.append(text);
        writeToLog(text);
        LOG.exit("appendString");
    }

    /**
     * Empties the table and the text area; a running log file is kept.
     */
    public void initialize()
    {
        LOG.enter("initialize");
        m_model.setRowCount(0);
        m_textArea.setText("");
        LOG.exit("initialize");
    }

    /**
     * Starts logging to the file: the current screen data is written first.
     * @return false, with an error popup, when the file cannot be opened
     */
    public boolean startLogging(File file)
    {
        LOG.enter("startLogging", file);
        boolean status = true;
        FileLogger logger = new FileLogger(file);
        if (logger.startLogging())
        {
            // The field is set before the init writer runs, so the screen dump it produces passes
            // through writeToLog into the new file.
            m_fileLogger = logger;
            m_logBtn.setText(STOP_LOG_TEXT);
            if (m_initDataWriter != null)
            {
                m_initDataWriter.run();
            }
        }
        else
        {
            // On failure m_fileLogger is not touched and the button text stays as it was.
            m_errPopup.display(logger.getStatusMessage());
            status = false;
        }
        LOG.exit("startLogging", Boolean.valueOf(status));
        return status;
    }

    /**
     * Stops a running log; true when no log file remains open.
     */
    public boolean stopLogging()
    {
        LOG.enter("stopLogging");
        boolean status = true;
        FileLogger logger = m_fileLogger;
        if (logger != null)
        {
            // Cleared before closing, so writes arriving meanwhile skip this logger; the button
            // resets even when closing fails.
            m_fileLogger = null;
            m_logBtn.setText(START_LOG_TEXT);
            if (!logger.stopLogging())
            {
                m_errPopup.display(logger.getStatusMessage());
                status = false;
            }
        }
        LOG.exit("stopLogging", Boolean.valueOf(status));
        return status;
    }

    /**
     * @return true while a log file is open
     */
    public boolean isLogging()
    {
        return m_fileLogger != null;
    }

    private void toggleLogging()
    {
        if (isLogging())
        {
            stopLogging();
        }
        else
        {
            // Cancelling the dialog leaves logging off.
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("History Log File");
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                startLogging(chooser.getSelectedFile());
            }
        }
    }

    private void writeToLog(String text)
    {
        FileLogger logger = m_fileLogger;
        // A failed write shows a popup but keeps logging on.
        if (logger != null && !logger.appendString(text))
        {
            m_errPopup.display(logger.getStatusMessage());
        }
    }
}
