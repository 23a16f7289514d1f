package pnm.util;

import pnm.ui.UIWindow;

/**
 * Program-wide state shared by the user interface: the main application window and the context
 * help mode.
 */
public class EngineUtilities
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(EngineUtilities.class);

  /** The main window (window type 6); set by its constructor. */
  private static volatile UIWindow c_oMainWindow = null;

  /** True while context help mode is on (tool bar toggle). */
  private static volatile boolean c_bContextHelp = false;

  /**
   * Private: the class holds only static state and is never instantiated.
   */
  private EngineUtilities()
  {
  }

  /**
   * @return the main application window, or null before it is built
   */
  public static UIWindow getMainApplicationWindow()
  {
    // Null before the main window is built and again after it is closed.
    return c_oMainWindow;
  }

  /**
   * Called by the main UIWindow when it is built.
   */
  public static void setMainApplicationWindow(UIWindow p_oWindow)
  {
    LOG.enter("setMainApplicationWindow", p_oWindow);
    // The last caller wins: a later main window replaces an earlier one.
    c_oMainWindow = p_oWindow;
    LOG.exit("setMainApplicationWindow");
  }

  /**
   * @return true while context help mode is on: a click on a component with help text shows the
   *         text instead of running the component's action
   */
  public static boolean isContextHelpEnable()
  {
    return c_bContextHelp;
  }

  /**
   * Turns context help mode on or off.
   */
  public static void setContextHelpEnable(boolean p_bEnable)
  {
    LOG.enter("setContextHelpEnable", Boolean.valueOf(p_bEnable));
    // Volatile, so a change made on the event dispatch thread is seen by readers on other threads.
    c_bContextHelp = p_bEnable;
    LOG.exit("setContextHelpEnable");
  }
}
