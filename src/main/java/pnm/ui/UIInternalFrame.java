package pnm.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;

import pnm.util.EngineUtilities;
import pnm.util.PnmLogger;

/**
 * An internal frame of the program. When the main window exists, the frame adds itself to the main
 * window's desktop (UINavigator) as it is built; showing it again after it was disposed puts it back
 * there. Closing only hides it, so a screen can show the same frame again.
 */
public class UIInternalFrame extends JInternalFrame
{
  private static final long serialVersionUID = 1L;
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(UIInternalFrame.class);

  /** The window the user sees instead of this frame, or null. */
  private NewGuiWnd m_oAssociatedWnd = null;

  private boolean m_bLocked = false;

  public UIInternalFrame()
  {
    this("");
  }

  /**
   * A resizable, closable, maximizable and iconifiable frame with the given title.
   */
  public UIInternalFrame(String p_sTitle)
  {
    super(p_sTitle, true, true, true, true);
    // Hiding keeps the frame and its contents, so a screen can show the same frame again.
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    // The glass pane swallows mouse input while the window is locked.
    ((JComponent) getGlassPane()).addMouseListener(new MouseAdapter() { });
    // The frame is not added while there is no main window; setVisible(true) adds it later.
    addToDesktop();
  }

  private void addToDesktop()
  {
    UIWindow mainWindow = EngineUtilities.getMainApplicationWindow();
    // The null parent check keeps the frame from being added to the desktop twice.
    if (mainWindow != null && getParent() == null)
    {
      mainWindow.getNavigator().add(this);
    }
  }

  /**
   * Shows or hides the frame; showing a frame that was disposed adds it to the desktop again and
   * brings it to the front.
   */
  public void setVisible(boolean p_bVisible)
  {
    if (p_bVisible)
    {
      // The frame is added before it is shown so that it has a parent when super.setVisible runs.
      addToDesktop();
    }
    super.setVisible(p_bVisible);
    if (p_bVisible)
    {
      // Called after showing, since a hidden frame cannot be brought to the front.
      toFront();
    }
  }

  /**
   * @return the window associated with this frame, or null when there is none
   */
  public NewGuiWnd getAssociatedNewGuiWnd()
  {
    return m_oAssociatedWnd;
  }

  public void setAssociatedNewGuiWnd(NewGuiWnd p_oWnd)
  {
    m_oAssociatedWnd = p_oWnd;
  }

  /**
   * Locks the window while a request is pending: input is blocked and the wait cursor shows.
   */
  public void lockWindow()
  {
    LOG.enter("lockWindow", getTitle());
    // A flag, not a count: one unlockWindow clears any number of lockWindow calls.
    m_bLocked = true;
    getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    getGlassPane().setVisible(true);
    LOG.exit("lockWindow");
  }

  /**
   * Unlocks the window locked by lockWindow; harmless when it is not locked.
   */
  public void unlockWindow()
  {
    LOG.enter("unlockWindow", getTitle());
    m_bLocked = false;
    getGlassPane().setVisible(false);
    getGlassPane().setCursor(Cursor.getDefaultCursor());
    LOG.exit("unlockWindow");
  }

  /**
   * @return true between lockWindow and unlockWindow
   */
  public boolean isLocked()
  {
    return m_bLocked;
  }
}
