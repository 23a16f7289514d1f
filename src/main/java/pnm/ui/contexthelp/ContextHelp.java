package pnm.ui.contexthelp;

import java.awt.event.MouseEvent;

/**
 * A component that carries context help: a name and a help text shown when it is clicked while
 * context help mode is on. A null or empty help text means the component has no help.
 */
public interface ContextHelp
{
  /**
   * This name becomes the title of the help; a null or empty name shows the text alone.
   */
  void setComponentName(String p_sName);

  /**
   * @param p_oEvent the click, or null
   * @return the name shown as the title of the help
   */
  String getComponentName(MouseEvent p_oEvent);

  /**
   * @param p_oEvent the click, or null
   * @return the help text, or null when there is none
   */
  String getContextHelpText(MouseEvent p_oEvent);

  /**
   * Null or empty removes the help: clicks then show nothing.
   */
  void setContextHelpText(String p_sText);
}
