/*
 * Shows a StatusTableModel in a Swing grid whose columns are set up from that model. Setting a
 * model installs a renderer for Object cells. It then walks every column to fit its width, fix
 * whether it can be resized, give vote columns a checkbox renderer, and enable or disable the
 * column's editor component. Both renderers ask the model for a per-cell background, passing the
 * table background as the default, and use their own colouring only when the model hands that same
 * colour back.
 */
package css.device.cm.screens.localstatustable;

import css.core.util.component.CssJTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class LocalStatusTable extends CssJTable
{
    private static final long serialVersionUID = 8078116678861666120L;

    public LocalStatusTable(StatusTableModel model)
    {
        getTableHeader().setReorderingAllowed(false);
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        setShowGrid(true);
        setGridColor(Color.darkGray);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setModel(model);
    }

    /**
     * A model that is not a StatusTableModel is ignored and the current model stays; this includes
     * null, since instanceof is false for null.
     */
    public void setModel(TableModel model)
    {
        if (model instanceof StatusTableModel)
            setModel((StatusTableModel)model);
    }

    private void setModel(StatusTableModel model)
    {
        // The superclass call comes first because, with JTable's default of creating columns from
        // the model, it rebuilds the columns; getColumnCount and getColumnModel below then see the
        // new ones.
        super.setModel(model);
        if (model != null)
        {
            setDefaultRenderer(Object.class, new ObjectCellRenderer());
            for (int i = 0; i < getColumnCount(); i++)
            {
                TableColumn column = getColumnModel().getColumn(i);
                // The width is first fitted to the header. A resizable column then keeps that
                // width as its minimum, so it can be widened but not shrunk below it.
                column.sizeWidthToFit();
                if (model.isColumnResizable(i))
                {
                    column.setResizable(true);
                    column.setMinWidth(column.getWidth());
                }
                else
                {
                    column.setResizable(false);
                }
                // Vote columns each get their own checkbox renderer. The editor component is then
                // fetched with a null value and row 0 only so it can be enabled or disabled. It
                // must be a JComponent, or the cast throws.
                if (model.isVoteColumn(i))
                    column.setCellRenderer(new CheckBoxCellRenderer());
                ((JComponent)getCellEditor(0, i).getTableCellEditorComponent(this, null, true, 0, i)).setEnabled(model.isColumnEnabled(i));
            }
        }
    }

    /**
     * One checkbox paints every cell of its column, so each call must reset its state. A null
     * value skips setSelected and keeps the check mark of the cell painted before it.
     */
    private class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
    {
        private static final long serialVersionUID = -4500447739039402924L;

        public CheckBoxCellRenderer()
        {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The table must be a LocalStatusTable and the value a Boolean or null; anything else
            // throws ClassCastException.
            return getTableCellRendererComponent((LocalStatusTable)table, (Boolean)value, row, column);
        }

        private Component getTableCellRendererComponent(LocalStatusTable table, Boolean value, int row, int column)
        {
            if (value != null)
                setSelected(value.booleanValue());
            Color background = table.getBackground();
            // The model must not return null, because equals is called on the result. Example: on
            // a white table, a model returning white for a read-only cell gives light grey, while
            // a yellow result paints yellow whether the cell is editable or not.
            Color backgroundOverride = ((StatusTableModel)table.getModel()).getBackgroundColor(row, column, background);
            if (!backgroundOverride.equals(background))
            {
                setForeground(table.getForeground());
                setBackground(backgroundOverride);
            }
            else if (table.isCellEditable(row, column))
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(Color.lightGray);
            }
            return this;
        }
    }

    /**
     * Installed for Object.class, so it paints any column whose class has no more specific default
     * renderer in JTable.
     */
    private class ObjectCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = -665610162239680952L;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            return getTableCellRendererComponent((LocalStatusTable)table, value, isSelected, hasFocus, row, column);
        }

        private Component getTableCellRendererComponent(LocalStatusTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Color background = table.getBackground();
            Color backgroundOverride = ((StatusTableModel)table.getModel()).getBackgroundColor(row, column, background);
            // An override colour beats selection and focus: the cell gets no highlight border and
            // no selection colours, and its font is not reset.
            if (!backgroundOverride.equals(background))
            {
                setForeground(table.getForeground());
                setBackground(backgroundOverride);
                setBorder(noFocusBorder);
            }
            else
            {
                if (isSelected)
                {
                    setForeground(table.getSelectionForeground());
                    setBackground(table.getSelectionBackground());
                }
                else
                {
                    setForeground(table.getForeground());
                    setBackground(table.getBackground());
                }

                setFont(table.getFont());

                if (hasFocus)
                {
                    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                    // Focus colours apply only to editable cells. A focused read-only cell keeps
                    // its colours but still gets the highlight border.
                    if (table.isCellEditable(row, column))
                    {
                        setForeground(UIManager.getColor("Table.focusCellForeground"));
                        setBackground(UIManager.getColor("Table.focusCellBackground"));
                    }
                }
                else
                {
                    setBorder(noFocusBorder);
                }
            }
            setValue(value);
            Color cellBackground = getBackground();
            // The label is transparent only when it matches the background of an opaque table
            // behind it. Any other colour, such as the selection background, makes it opaque so
            // that colour shows.
            setOpaque(!((cellBackground != null) && cellBackground.equals(table.getBackground()) && table.isOpaque()));
            return this;
        }
    }
}
