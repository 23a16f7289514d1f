/*
 * Extends TableModel with per-column flags and per-cell background colours, which LocalStatusTable
 * reads when it sets up columns and paints cells, plus mapping between column indexes and
 * ColumnModel objects.
 */
package css.device.cm.screens.localstatustable;

import css.device.cm.common.component.localstatus.table.ColumnModel;

import java.awt.Color;

import javax.swing.table.TableModel;

public interface StatusTableModel extends TableModel
{
    public boolean isColumnResizable(int col);
    public boolean isVoteColumn(int col);
    public boolean isColumnEnabled(int col);
    public Color getBackgroundColor(int row, int col, Color background);
    public ColumnModel getColumnModel(int col);
    public int getColumnIndex(ColumnModel columnModel);
}
