package pnm.util;

/**
 * An application window that can tell which node the user has selected; the help operations build
 * the help key "pnm.help." + node from it.
 */
public interface PnmApplicationIfc
{
  /**
   * @return the selected node, or null when nothing is selected
   */
  String getSelectedNode();
}
