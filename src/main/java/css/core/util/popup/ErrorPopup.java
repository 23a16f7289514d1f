package css.core.util.popup;

import css.core.util.CssLogger;
import pnm.ui.PnmDialog;

/**
 * Shows an error message in a modal dialog.
 */
public class ErrorPopup extends Popup
{
  private static final CssLogger LOG = CssLogger.getCssLogger(ErrorPopup.class);

  /**
   * Shows the text of a message code.
   *
   * @param p_code message code
   */
  public void display(int p_code)
  {
    // An unknown code still shows a text, because getMessageString falls back to an error-code
    // line.
    display(getMessageString(p_code));
  }

  /**
   * Shows a text.
   *
   * @param p_text message text
   */
  public void display(String p_text)
  {
    LOG.enter("display", p_text); //$NON-NLS-1$
    PnmDialog.error(getOwner(), p_text);
    LOG.exit("display"); //$NON-NLS-1$
  }
}
