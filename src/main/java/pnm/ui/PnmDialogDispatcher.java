package pnm.ui;

/**
 * Receives the info, warning and error messages of PnmDialog instead of JOptionPane when it is set
 * with PnmDialog.setDispatcher. The messages arrive already translated.
 */
public interface PnmDialogDispatcher
{
  /**
   * Called for info messages; no modal flag is passed, unlike warnings.
   */
  void dispatchInfo(String p_sMessage);

  /**
   * @param p_bModal whether the warning should block until acknowledged
   */
  void dispatchWarning(String p_sMessage, boolean p_bModal);

  void dispatchError(String p_sMessage);
}
