package pnm.ui;

import javax.swing.JInternalFrame;

/**
 * A window associated with a UIInternalFrame that the user sees instead of it; dialogs owned by the
 * internal frame are parented to this window's internal frame.
 */
public interface NewGuiWnd
{
  /**
   * PnmDialog parents dialogs to this frame instead of the internal frame.
   */
  JInternalFrame getJInternalFrame();
}
