package css.core.util.popup;

import java.awt.Component;

import pnm.util.EngineUtilities;

/**
 * Base of the popups. Texts of numeric codes come from the message files loaded with
 * {@link PopupProperties#addMessages(String)}. Popups show through pnm.ui.PnmDialog, so its batch
 * mode only logs them.
 */
public class Popup
{
  /** Prefix of the text shown for a code no loaded message file has. */
  private static final String UNKNOWN_CODE_TEXT = "Error code "; //$NON-NLS-1$

  /**
   * @param p_code message code
   * @return the text of the code, or "Error code &lt;code&gt;" when no loaded message file has it
   */
  public static String getMessageString(int p_code)
  {
    String text = PopupProperties.getMessage(p_code);
    // This never returns null. For example, a code 42 with no loaded text gives "Error code 42".
    return (null != text) ? text : UNKNOWN_CODE_TEXT + p_code;
  }

  /**
   * @return the main window, the owner of the dialogs, or null when there is none yet
   */
  protected Component getOwner()
  {
    // This is null before the main window exists, and the dialogs then get a null owner.
    return EngineUtilities.getMainApplicationWindow();
  }
}
