package css.core.util.popup;

import css.core.util.CssLogger;
import pnm.ui.PnmDialog;

/**
 * Asks a question in a modal OK/Cancel dialog; {@link #getStatus()} tells the answer.
 * In batch mode the question counts as declined.
 */
public class ConfirmationPopup extends Popup
{
  private static final CssLogger LOG = CssLogger.getCssLogger(ConfirmationPopup.class);

  /** True when the last question was confirmed. */
  private boolean m_status = false;

  /**
   * Asks the question and waits for the answer.
   *
   * @param p_question question text
   */
  public void display(String p_question)
  {
    LOG.enter("display", p_question); //$NON-NLS-1$
    // Each call overwrites the previous answer, so getStatus reflects only the latest question. In
    // batch mode it is false.
    m_status = PnmDialog.confirm(getOwner(), p_question);
    LOG.exit("display", m_status); //$NON-NLS-1$
  }

  /**
   * @return true when the user confirmed the last question
   */
  public boolean getStatus()
  {
    return m_status;
  }
}
