package pnm.ui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;

/**
 * Constants of the user interface: the screen size (for centring undecorated frames) and the
 * images folder.
 */
public final class UIConstants
{
  /** Screen width in pixels (1024 when there is no screen). */
  public static final int SCREEN_WIDTH;

  /** Screen height in pixels (768 when there is no screen). */
  public static final int SCREEN_HEIGHT;

  /**
   * Folder of the images (splash_screen.png, close.png, ...), ending with a separator: the
   * pnm.images.dir setting, by default the images folder of the resources, relative to the
   * working directory (the project root).
   */
  public static final String IMAGES_DIR;

  static
  {
    int width = 1024;
    int height = 768;
    // Toolkit.getScreenSize throws HeadlessException without a display, so it is only called when
    // one exists.
    if (!GraphicsEnvironment.isHeadless())
    {
      try
      {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        width = size.width;
        height = size.height;
      }
      catch (Exception ex)
      {
        // keep the defaults
      }
    }
    SCREEN_WIDTH = width;
    SCREEN_HEIGHT = height;

    String dir = System.getProperty("pnm.images.dir",
        "src" + File.separator + "main" + File.separator + "resources"
        + File.separator + "images");
    // Both separators are accepted so that a value ending in "/" is not given a second separator.
    // Callers append file names directly, e.g. "images" becomes "images" + separator, then +
    // "close.png".
    if (!dir.endsWith("/") && !dir.endsWith(File.separator))
    {
      dir = dir + File.separator;
    }
    IMAGES_DIR = dir;
  }

  private UIConstants()
  {
  }
}
