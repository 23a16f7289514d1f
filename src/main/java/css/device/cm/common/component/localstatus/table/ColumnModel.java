package css.device.cm.common.component.localstatus.table;

import css.device.cm.screens.localstatustable.StatusTableModel;

import java.awt.Color;
import java.util.List;

import pnm.config.configwindow.XField;

/**
 * Describes one table column: its display, editability and link to configuration.
 */
public interface ColumnModel {

    /**
     * @return column name
     */
    String getName();

    /**
     * @return column default value
     */
    Object getDefaultValue(int row);

    /**
     * @return column class
     */
    Class<?> getColumnClass();

    /**
     * return if given column should be enabled.
     * If column is disabled (return false) column can't be edited
     */
    boolean isEnabled();

    /**
     * Returns true if given row in unfolded column can is active
     * (can be edited)
     */
    boolean isRowActive(StatusTableModel model, int row);

    /**
     * Returns background color for given coordinates
     */
    Color getBackgroundColor(final StatusTableModel model, int row, Color color);
    
    /**
     * Whether users may resize this column.
     */
    boolean isResizable();
    
    /**
     * Whether this column is a vote control, such as Force Vote or Disable Vote.
     */
    boolean isVoted();
    
    /**
     * Updates configuration value for given row
     * @param row configuration field's row identifier
     * @param value configuration field's value
     */
    void updateConfigurationValue(int row, Object value);

    /**
     * @param fields configuration fields that will be linked with this table column
     * @return ColumnModel instance object that this method was invoked upon
     */
    ColumnModel linkWithConfigurationFields(List<XField> fields);

}
