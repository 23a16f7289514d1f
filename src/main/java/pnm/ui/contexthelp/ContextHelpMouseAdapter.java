package pnm.ui.contexthelp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import pnm.ui.PnmDialog;
import pnm.util.EngineUtilities;
import pnm.util.PnmLogger;

/**
 * Shows the help text of the component it listens to when that component is clicked while context
 * help mode is on (EngineUtilities.isContextHelpEnable()). Outside that mode it does nothing.
 */
public class ContextHelpMouseAdapter extends MouseAdapter
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(ContextHelpMouseAdapter.class);

  private final ContextHelp m_oHelp;

  /**
   * @param p_oHelp the component whose name and help text are shown
   */
  public ContextHelpMouseAdapter(ContextHelp p_oHelp)
  {
    m_oHelp = p_oHelp;
  }

  public void mouseClicked(MouseEvent p_oEvent)
  {
    // Checked first, so outside help mode a click costs only this test and nothing is logged.
    if (!EngineUtilities.isContextHelpEnable() || m_oHelp == null)
    {
      return;
    }
    LOG.enter("mouseClicked");
    String text = m_oHelp.getContextHelpText(p_oEvent);
    if (text != null && !text.equals(""))
    {
      String name = m_oHelp.getComponentName(p_oEvent);
      // E.g. name "Port" and text "1 to 65535" give "Port:\n1 to 65535".
      String message = (name == null || name.equals("")) ? text : name + ":\n" + text;
      // Without an event the dialog gets null as its parent component.
      PnmDialog.info(p_oEvent == null ? null : p_oEvent.getComponent(), message);
    }
    LOG.exit("mouseClicked");
  }
}
