package css.device.cm.common.component.localstatus.table;

import css.device.cm.screens.localstatustable.LocalStatusTable;
import css.device.cm.screens.localstatustable.StatusTableModel;

public class SubsiteStateTable extends LocalStatusTable {

    private static final long serialVersionUID = 1L;

    public SubsiteStateTable(StatusTableModel stateModel) {
        super(stateModel);
    }

    /**
     * Sets given value at given coordinates
     */
    public <E> void setValue(ColumnModel column, E value, int row) {
        ((SubsiteTableModel)getModel()).setValue(value, row, column);
    }

    /**
     * @return selected ColumnModel of unfolded column
     */
    public ColumnModel getSelectedColumnModel() {
        return ((SubsiteTableModel)getModel())
                .getColumnModel(super.getSelectedColumn());
    }

    /**
     * @return selected subsite unfolded column.
     *         First subsite index is 1.
     */
    public int getSelectedSubsite() {
        // Converts the 0-based row to the 1-based subsite number; -1 becomes 0.
        return super.getSelectedRow() + 1;
    }

    /**
     * Return value on coordinates described in given row and column model
     */
    public Object getValueAt(int row, ColumnModel columnModel) {
        // Expects a 1-based subsite number and converts it back to the model row.
        return super.getValueAt(row - 1, ((SubsiteTableModel)getModel()).getColumnIndex(columnModel));
    }

    /**
     * Return true if cell is editable
     */
    public boolean isCellEditable(int row, ColumnModel columnModel) {
        return getModel().isCellEditable(row - 1, ((SubsiteTableModel)getModel()).getColumnIndex(columnModel));
    }
}
