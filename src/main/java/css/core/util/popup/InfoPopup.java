package css.core.util.popup;

import css.core.util.CssLogger;
import pnm.ui.PnmDialog;

/**
 * Shows an information message in a modal dialog.
 */
public class InfoPopup extends Popup
{
  private static final CssLogger LOG = CssLogger.getCssLogger(InfoPopup.class);

  /**
   * Shows the text of a message code.
   *
   * @param p_code message code
   */
  public void display(int p_code)
  {
    // An unknown code shows as "Error code <code>", even in this information dialog.
    String text = getMessageString(p_code);
    LOG.enter("display", text); //$NON-NLS-1$
    PnmDialog.info(getOwner(), text);
    LOG.exit("display"); //$NON-NLS-1$
  }
}
