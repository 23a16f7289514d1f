/*
 * Table model with one row per subsite and one column per ColumnModel, whose cells start from each
 * column's default values. Per-column queries such as class, editability, resizing, vote flag,
 * enabled state and background colour are forwarded to the ColumnModel at that index in the
 * constructor's list. Writes through setValue update both the table cell and the column's own
 * configuration.
 */
package css.device.cm.common.component.localstatus.table;

import css.device.cm.screens.localstatustable.StatusTableModel;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.table.DefaultTableModel;

public class SubsiteTableModel extends DefaultTableModel implements StatusTableModel {

	private static final long                    serialVersionUID = -644012295460331868L;
	/**
	 * Reverse lookup from a column to its position in columnsList; a column listed twice maps to
	 * its last index.
	 */
	private final Map<ColumnModel, Integer> columnsMap;
	private final List<ColumnModel>         columnsList;

	public SubsiteTableModel(List<ColumnModel> columns, int subsiteCount) {
		super();
		this.columnsMap = new HashMap<>();

		Objects.requireNonNull(columns);
		this.columnsList = columns;

		// Must be filled before setDataVector, because both transform helpers take array positions
		// from columnsMap; a missing entry would give null and fail when unboxed as an index.
		for (int i = 0; i < columns.size(); i++) {
			columnsMap.put(columns.get(i), i);
		}
		super.setDataVector(
				transformToTableData(columns, subsiteCount),
				transformToTableColumnIdentifiers(columns));
	}

	/**
	 * Builds subsiteCount rows; row i holds each column's getDefaultValue(i), so with 3 columns
	 * and 4 subsites the result is a 4x3 array. A subsiteCount of zero gives an empty table.
	 */
	private Object[][] transformToTableData(List<ColumnModel> columns, int subsiteCount) {
		Object result[][] = new Object[subsiteCount][columns.size()];
		for (int i = 0; i < subsiteCount; i++) {
			for (ColumnModel column : columns) {
				result[i][columnsMap.get(column)] = column.getDefaultValue(i);
			}
		}
		return result;
	}

	private Object[] transformToTableColumnIdentifiers(List<ColumnModel> columns) {
		Object result[] = new Object[columns.size()];
		for (ColumnModel controllableTableColumn : columns) {
			result[columnsMap.get(controllableTableColumn)] = controllableTableColumn
					.getName();
		}
		return result;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return getColumnModel(columnIndex).getColumnClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return getColumnModel(columnIndex).isRowActive(this, rowIndex);
	}

	@Override
	public boolean isColumnResizable(int columnIndex) {
		return getColumnModel(columnIndex).isResizable();
	}

	@Override
	public boolean isVoteColumn(int columnIndex) {
		return getColumnModel(columnIndex).isVoted();
	}

	@Override
	public boolean isColumnEnabled(int columnIndex) {
		return getColumnModel(columnIndex).isEnabled();
	}

	@Override
	public Color getBackgroundColor(int row, int column, Color defaultColor) {
		return getColumnModel(column).getBackgroundColor(this, row, defaultColor);
	}

	/**
	 * Sets the value of the given column; rowIndex is 1-based.
	 */
	public <E> void setValue(E value, int rowIndex,
			ColumnModel column) {
		// Columns that are not part of this model are ignored without error; for a known column,
		// rowIndex 1 writes table row 0 and also passes 0 to updateConfigurationValue.
		if (columnsMap.keySet().contains(column)) {
			this.setValueAt(value, rowIndex - 1, columnsMap.get(column));
			column.updateConfigurationValue(rowIndex - 1, value);
		}
	}
	
	@Override
	public ColumnModel getColumnModel(int column) {
		// Out-of-range indexes throw IndexOutOfBoundsException from the list, as every per-column
		// query above goes through here.
		return columnsList.get(column);
	}
	
	@Override
	public int getColumnIndex(ColumnModel column) {
		// Gives -1 for a column not in this model rather than the null the map would return.
		if (columnsMap.keySet().contains(column)) {
			return columnsMap.get(column);
		}
		return -1;
	}

}
