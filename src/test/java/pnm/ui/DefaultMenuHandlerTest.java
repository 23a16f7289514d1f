/*
 * Builds one UIWindow for the whole class and clicks its menu items on the event thread. Each test
 * checks one operation's effect: visibility toggles, tooltip enabling, tiling, the About frame,
 * help pages opened through a script set as the browser, and the logging level. Dialogs run in
 * batch mode, and their messages are captured by a log4j appender on PnmDialog's logger so error
 * dialogs can be checked as text. The browser properties are cleared around each test so one
 * test's browser never carries into the next.
 */
package pnm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pnm.navigation.ConfigView;
import pnm.util.LogManager;
import pnm.util.PnmLogger;
import pnm.util.Translator;

/**
 * Runs each DefaultMenuHandler operation through the menu items of a real main window.
 */
public class DefaultMenuHandlerTest
{
  /**
   * A relative path; the help tests expect the browser argument to be user.dir, this path and the
   * page name joined by slashes.
   */
  private static final String HELP_DIR = "src/main/resources/help";

  private static UIWindow c_window;
  private static File c_tmp;
  /**
   * Written by the appender on whatever thread logs and read by the tests, so every access holds
   * the list's lock.
   */
  private static final List<String> c_dialogLog = new ArrayList<String>();

  /**
   * Keeps only each event's message text; the tests look for "error - " followed by the translated
   * text, as logged by an error dialog in batch mode.
   */
  private static final AppenderSkeleton CAPTURE = new AppenderSkeleton()
  {
    protected void append(LoggingEvent event)
    {
      synchronized (c_dialogLog)
      {
        c_dialogLog.add(String.valueOf(event.getMessage()));
      }
    }

    public void close()
    {
    }

    public boolean requiresLayout()
    {
      return false;
    }
  };

  @BeforeClass
  public static void setUpClass() throws Exception
  {
    // Set before the window exists so no dialog raised during the tests can show and block.
    PnmDialog.setBatchMode();
    c_tmp = Files.createTempDirectory("h1b_menu").toFile();
    // css.home is pointed at the temporary directory only when it is not already set.
    if (System.getProperty("css.home") == null)
    {
      System.setProperty("css.home", c_tmp.getPath());
    }
    System.setProperty("pnm.viewname", "CSS");
    System.setProperty("pnm.help.dir", HELP_DIR);
    Translator.createTranslator(0, "pnm.ui.texts");
    Translator.createTranslator(2, "pnm.ui.texts");
    Translator.createTranslator(8, "pnm.ui.help");
    // invokeAndWait returns only once the window is built and visible on the event thread, so the
    // tests can read its menus right away.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        c_window = new UIWindow("test");
        c_window.setVisible(true);
      }
    });
  }

  @AfterClass
  public static void tearDownClass() throws Exception
  {
    // Removing the appender stops dialogs from later test classes being recorded into this list.
    PnmLogger.getPnmLogger(PnmDialog.class).removeAppender(CAPTURE);
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        c_window.dispose();
      }
    });
  }

  @Before
  public void setUp()
  {
    // added before each test: a logging switch (detailed logging) resets log4j's appenders
    PnmLogger.getPnmLogger(PnmDialog.class).addAppender(CAPTURE);
    // Cleared for each test so a message from an earlier test cannot satisfy or break a later
    // check.
    synchronized (c_dialogLog)
    {
      c_dialogLog.clear();
    }
    // With neither browser property set, a help request has no browser, which
    // helpOnWindowWithoutBrowserShowsError relies on.
    System.clearProperty("BROWSER");
    System.clearProperty("global.browser");
  }

  @After
  public void tearDown()
  {
    // global.browser is the only browser property the tests set, so it is the only one cleared
    // afterward.
    System.clearProperty("global.browser");
  }

  private static void select(final String operation) throws Exception
  {
    // Fails with the operation's name when the window lacks the item; the click's direct effects
    // are complete when invokeAndWait returns.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        assertNotNull("menu item " + operation, c_window.getMenuItem(operation));
        c_window.getMenuItem(operation).doClick();
      }
    });
  }

  private static String dialogLog()
  {
    synchronized (c_dialogLog)
    {
      return c_dialogLog.toString();
    }
  }

  private static String text(String key)
  {
    return ResourceBundle.getBundle("pnm.ui.texts").getString(key);
  }

  /** A browser command that writes its argument to a file. */
  private static File fakeBrowser(File out) throws Exception
  {
    File script = new File(c_tmp, "browser.sh");
    // printf '%s' writes the first argument without a newline, so the output file holds exactly
    // the path the menu handler passed to the browser.
    Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s' \"$1\" > " + out.getPath() + "\n")
        .getBytes(StandardCharsets.UTF_8));
    // The script needs /bin/sh; the test fails if the script cannot be made executable.
    assertTrue(script.setExecutable(true));
    return script;
  }

  private static String waitForFile(File file) throws Exception
  {
    // Polls every 50 ms for at most 100 rounds, about five seconds, because the browser process
    // runs apart from the test and may not have written yet.
    for (int i = 0; i < 100 && !(file.exists() && file.length() > 0); i++)
    {
      Thread.sleep(50);
    }
    // Only existence is asserted, so a file still empty after the wait reads as an empty string
    // and fails the caller's comparison.
    assertTrue("browser was not launched", file.exists());
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void statusBarAndToolBarToggle() throws Exception
  {
    assertTrue(c_window.getStatusBar().isVisible());
    // Each toggle is selected twice so the shared window is left as it started for the other
    // tests.
    select("Show_Status_Bar");
    assertFalse(c_window.getStatusBar().isVisible());
    select("Show_Status_Bar");
    assertTrue(c_window.getStatusBar().isVisible());

    assertTrue(c_window.getToolBar().isVisible());
    select("Show_Tool_Bar");
    assertFalse(c_window.getToolBar().isVisible());
    select("Show_Tool_Bar");
    assertTrue(c_window.getToolBar().isVisible());
  }

  @Test
  public void fieldHelpToggle() throws Exception
  {
    // The tooltip manager is shared across the JVM, so the second click restores it for later
    // tests.
    assertTrue(ToolTipManager.sharedInstance().isEnabled());
    select("Enable_Field_Help");
    assertFalse(ToolTipManager.sharedInstance().isEnabled());
    select("Enable_Field_Help");
    assertTrue(ToolTipManager.sharedInstance().isEnabled());
  }

  @Test
  public void tileWindowsTilesTwoFrames() throws Exception
  {
    final UIInternalFrame[] frames = new UIInternalFrame[2];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        for (int i = 0; i < 2; i++)
        {
          frames[i] = new UIInternalFrame("frame " + i);
          frames[i].setBounds(10, 10, 100, 100);
          frames[i].setVisible(true);
        }
      }
    });
    try
    {
      // Nothing here adds the frames to a container, yet they must sit in the navigator, so
      // constructing or showing them places them there.
      assertTrue(frames[0].getParent() == c_window.getNavigator());
      select("Tile_Windows");
      Rectangle desk = c_window.getNavigator().getBounds();
      Rectangle a = frames[0].getBounds();
      Rectangle b = frames[1].getBounds();
      assertFalse("frames overlap", a.intersects(b));
      // Two frames split the desktop side by side at full height; a 1000-pixel-wide desktop gives
      // each frame a width of 500.
      assertEquals(desk.width / 2, a.width);
      assertEquals(desk.width / 2, b.width);
      assertEquals(desk.height, a.height);
    }
    finally
    {
      // Disposed in finally so later tests in the shared window never see these frames, even when
      // an assertion fails.
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          frames[0].dispose();
          frames[1].dispose();
        }
      });
    }
  }

  @Test
  public void aboutShowsConfigViewVersion() throws Exception
  {
    select("About");
    JFrame about = null;
    // The About window is looked up among all application frames by its component name; if several
    // match, the last visible one is kept.
    for (Frame frame : Frame.getFrames())
    {
      if ("About".equals(frame.getName()) && frame.isVisible())
      {
        about = (JFrame) frame;
      }
    }
    assertNotNull("About frame not shown", about);
    Component panel = about.getContentPane().getComponent(0);
    // The content pane's first component carries the version info of the "CSS" view as its name,
    // the same view set through pnm.viewname at class setup.
    assertEquals(ConfigView.getByKeys("CSS").get_version_info(), panel.getName());
    final JFrame shown = about;
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // Only hidden after the check, not disposed.
        shown.setVisible(false);
      }
    });
  }

  @Test
  public void helpOnWindowLaunchesBrowserOnMappedFile() throws Exception
  {
    File out = new File(c_tmp, "help_on_window.txt");
    System.setProperty("global.browser", fakeBrowser(out).getPath());
    select("Help_on_Window");
    // Help_on_Window maps to main_window.html under the help directory and is passed as an
    // absolute path; the second assertion checks that the mapped file really exists.
    assertEquals(System.getProperty("user.dir") + "/" + HELP_DIR + "/main_window.html", waitForFile(out));
    assertTrue(new File(HELP_DIR, "main_window.html").exists());
  }

  @Test
  public void detailedHelpLaunchesBrowserOnMappedFile() throws Exception
  {
    File out = new File(c_tmp, "detailed_help.txt");
    System.setProperty("global.browser", fakeBrowser(out).getPath());
    select("Detailed_Help");
    assertEquals(System.getProperty("user.dir") + "/" + HELP_DIR + "/main_window_detail.html",
                 waitForFile(out));
    assertTrue(new File(HELP_DIR, "main_window_detail.html").exists());
  }

  @Test
  public void helpOnWindowWithoutBrowserShowsError() throws Exception
  {
    select("Help_on_Window");
    // With no browser property set, the handler reports browser_undefined through an error dialog,
    // which the appender records.
    assertTrue(dialogLog(), dialogLog().contains("error - " + text("browser_undefined")));
  }

  @Test
  public void detailedLoggingToggle() throws Exception
  {
    // Reads the static debug flag directly; two clicks flip it and flip it back, and the menu
    // check box must follow it each time.
    boolean before = LogManager.c_bDebugOn;
    select("Detailed_Logging");
    assertEquals(!before, LogManager.c_bDebugOn);
    assertEquals(LogManager.c_bDebugOn, c_window.getMenuItem("Detailed_Logging").isSelected());
    select("Detailed_Logging");
    assertEquals(before, LogManager.c_bDebugOn);
    assertEquals(before, c_window.getMenuItem("Detailed_Logging").isSelected());
  }

  @Test
  public void helpTopicsAndDeviceHelp() throws Exception
  {
    System.setProperty("pnm.help.topics", "index.html");
    System.setProperty("css.help.device", "device.html");
    select("Help_Topics");
    select("Device_Help");
    // Both selections with these page names must log no error dialog at all.
    assertFalse(dialogLog(), dialogLog().contains("error - "));

    System.setProperty("css.help.device", "no_such_page.html");
    select("Device_Help");
    // A page name that does not exist must log help_file_not_found through an error dialog.
    assertTrue(dialogLog(), dialogLog().contains("error - " + text("help_file_not_found")));
  }
}
