package pnm.ui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import pnm.util.PnmLogger;

/**
 * The desktop in the centre of the main window, on which the internal frames of the screens open.
 */
public class UINavigator extends JDesktopPane
{
  private static final long serialVersionUID = 1L;
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(UINavigator.class);

  public UINavigator()
  {
    super();
    setPreferredSize(new Dimension(800, 550));
  }

  /**
   * Arranges the visible, not iconified internal frames in a grid that fills the desktop
   * (columns = ceil(sqrt(n))), restoring maximized frames first.
   */
  public void tileWindows()
  {
    LOG.enter("tileWindows");
    List<JInternalFrame> frames = new ArrayList<JInternalFrame>();
    for (JInternalFrame frame : getAllFrames())
    {
      if (frame.isVisible() && !frame.isIcon())
      {
        frames.add(frame);
      }
    }
    int count = frames.size();
    if (count > 0)
    {
      // Example with 5 frames on an 800x550 desktop: cols = 3 and rows = 2, so each cell is
      // 266x275.
      int cols = (int) Math.ceil(Math.sqrt(count));
      int rows = (int) Math.ceil((double) count / cols);
      // Math.max keeps the size positive when the desktop has not been laid out yet and its size
      // is 0.
      int width = Math.max(1, getWidth() / cols);
      int height = Math.max(1, getHeight() / rows);
      for (int i = 0; i < count; i++)
      {
        JInternalFrame frame = frames.get(i);
        try
        {
          // A maximized frame would keep the desktop's size, so it is restored before setBounds.
          frame.setMaximum(false);
        }
        catch (java.beans.PropertyVetoException ex)
        {
          LOG.warn("tileWindows - cannot restore " + frame.getTitle());
        }
        // Frames fill the grid row by row; the remainder pixels of the integer division stay empty
        // at the right and bottom.
        frame.setBounds((i % cols) * width, (i / cols) * height, width, height);
      }
    }
    LOG.exit("tileWindows", Integer.valueOf(count));
  }
}
