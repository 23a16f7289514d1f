package pnm.ui;

/**
 * A find window (window type 4, no menus); help for it uses the keys pnm.help.find and
 * pnm.help.find_detail.
 */
public class UIFindWindow extends UIWindow
{
  private static final long serialVersionUID = 1L;

  public UIFindWindow(String p_sTitle)
  {
    // FIND_WINDOW is the type constant inherited from UIWindow.
    super(p_sTitle, FIND_WINDOW, null);
  }
}
