package css.core.util.component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table of the CSS screens. Columns keep their order, since screens address them by index.
 */
public class CssJTable extends JTable
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a table with a default model.
   */
  public CssJTable()
  {
    super();
    // Header dragging is turned off so that a column index used by a screen always names the same
    // column.
    getTableHeader().setReorderingAllowed(false);
  }

  /**
   * @param p_model the table's model
   */
  public CssJTable(TableModel p_model)
  {
    super(p_model);
    getTableHeader().setReorderingAllowed(false);
  }
}
