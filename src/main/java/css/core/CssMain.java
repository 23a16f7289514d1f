package css.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.xml.DOMConfigurator;

import css.core.appservices.cs.ConnectionService;
import css.core.util.CssLogger;
import pnm.navigation.ConfigView;
import pnm.ui.PnmSplash;
import pnm.ui.UIConstants;
import pnm.ui.UIWindow;
import pnm.util.Audit;
import pnm.util.LogManager;
import pnm.util.PnmLogger;
import pnm.util.Translator;
import pnm.util.path.PathConstants;

/**
 * Starts the program: loads the settings, configures logging, creates the translators, shows the
 * splash screen and the main window, then connects to the device. Closing the main window closes
 * the logging (LogManager.safeClose) and ends the program.
 */
public class CssMain
{
  private static final CssLogger LOG = CssLogger.getCssLogger(CssMain.class);

  /** Class path resource with the default settings. */
  private static final String SETTINGS_RESOURCE = "/css.properties";

  /** Bundle of the user interface texts (translators 0, 1, 2, 3, 6, 12). */
  private static final String TEXTS_BUNDLE = "pnm.ui.texts";

  /** Bundle of the help file names (translator 8). */
  private static final String HELP_BUNDLE = "pnm.ui.help";

  /**
   * Matches "${name}" with the name in group 1; the name may not contain "}". "${user.home}/css"
   * with user.home=/home/a becomes "/home/a/css".
   */
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

  private CssMain()
  {
  }

  public static void main(String[] args) throws Exception
  {
    // Settings come first: configureLogging reads css.logging.level and css.home, and the splash
    // reads APPNAME and pnm.viewname, all from system properties.
    loadSettings();
    configureLogging();
    createTranslators();

    createSplash();
    PnmSplash.update("splash_window", 50);

    // A one-element array lets the event-thread Runnable hand the window back. invokeAndWait
    // returns only after it is built, so window[0] is set below.
    final UIWindow[] window = new UIWindow[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        window[0] = new UIWindow(Translator.defaultTranslate(2, System.getProperty("APPNAME", "CSS")));
        window[0].addWindowListener(new WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {
            // safeClose runs in a thread group of its own, so the program ends once the threads
            // it starts (the zip of the detailed log) are done, whatever screens are still open.
            final ThreadGroup closing = new ThreadGroup("closing");
            new Thread(closing, new Runnable()
            {
              public void run()
              {
                LogManager.getInstance().safeClose();
                exitAfter(closing);
              }
            }).start();
          }
        });
      }
    });

    // The splash is removed before the window is shown, so both are never on screen together.
    PnmSplash.update("splash_ready", 100);
    PnmSplash.destroy();
    PnmSplash.removeSplash();

    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        window[0].setVisible(true);
      }
    });

    // Runs on the main thread after the window is visible, so the connection's error popups have a
    // main window to appear over.
    connectToDevice();
  }

  /**
   * Waits for the other threads of the group, then ends the program.
   */
  private static void exitAfter(ThreadGroup p_group)
  {
    // activeCount is only an estimate, hence one spare slot. enumerate leaves unused slots null
    // and drops threads beyond the array length.
    Thread[] threads = new Thread[p_group.activeCount() + 1];
    p_group.enumerate(threads);
    for (Thread thread : threads)
    {
      try
      {
        // The calling thread belongs to the group itself, and joining it would wait forever.
        if (thread != null && thread != Thread.currentThread())
        {
          thread.join();
        }
      }
      catch (InterruptedException ex)
      {
        LOG.warn("Closing did not wait for " + thread.getName(), ex);
      }
    }
    // Reached even when a join was interrupted, so the program always ends here.
    System.exit(0);
  }

  /**
   * Puts the settings of css.properties into the system properties; a property already set (with
   * -D) keeps its value. ${name} in a value is replaced by the system property name.
   */
  private static void loadSettings() throws IOException
  {
    Properties defaults = new Properties();
    InputStream in = CssMain.class.getResourceAsStream(SETTINGS_RESOURCE);
    if (in == null)
    {
      throw new IOException("Missing settings resource " + SETTINGS_RESOURCE);
    }
    try
    {
      defaults.load(in);
    }
    finally
    {
      in.close();
    }
    for (Enumeration<?> names = defaults.propertyNames(); names.hasMoreElements();)
    {
      String name = (String) names.nextElement();
      if (System.getProperty(name) == null)
      {
        // Only a name not already set is expanded and stored. Properties enumerates in no fixed
        // order, so a "${other}" naming another entry of the same file resolves only when that
        // entry was already set, by -D or by an earlier pass of this loop.
        System.setProperty(name, expand(defaults.getProperty(name)));
      }
    }
  }

  private static String expand(String p_value)
  {
    Matcher m = VARIABLE.matcher(p_value);
    StringBuffer result = new StringBuffer();
    while (m.find())
    {
      // quoteReplacement keeps "$" and "\" of the value literal. An unknown name becomes the empty
      // string.
      m.appendReplacement(result, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
    }
    m.appendTail(result);
    return result.toString();
  }

  /**
   * Configures log4j with the initial configuration of the work folder (written there from the
   * shipped one when missing), sets the level of the css.logging.level setting, prepares the
   * detailed logging switch, and sends System.err to the logs.
   */
  private static void configureLogging()
  {
    PathConstants.installLoggingConfigurations();
    // the configuration lives in css.home/config, so log4j gets its full path
    DOMConfigurator.configure(PathConstants.CSS_LOGGING_ININAL.toString());
    // A missing or unrecognised css.logging.level falls back to WARN.
    PnmLogger.setLevelForAllLoggers(Level.toLevel(System.getProperty("css.logging.level"), Level.WARN));
    Audit.setGUIMode();
    // makes the working copies of the detailed logging configurations
    LogManager.getInstance();
    PnmLogger.redirectSystemErrToLogs();
    LOG.info("CSS starting, work folder " + System.getProperty("css.home"));
  }

  /**
   * Creates the translators of the categories the program uses.
   */
  private static void createTranslators()
  {
    int[] textCategories = {0, 1, 2, 3, 6, 12};
    for (int category : textCategories)
    {
      Translator.createTranslator(category, TEXTS_BUNDLE);
    }
    Translator.createTranslator(8, HELP_BUNDLE);
  }

  /**
   * Shows the splash screen with the name, version and copyright of the ConfigView entry named by
   * pnm.viewname. The program starts without it when it cannot be shown.
   */
  private static void createSplash()
  {
    String title = System.getProperty("APPNAME", "CSS");
    String version = "";
    String copyright = "";
    ConfigView view = ConfigView.getByKeys(System.getProperty("pnm.viewname"));
    if (view != null)
    {
      title = view.get_presentation_name();
      version = view.get_version_info();
      copyright = view.get_copyright_info();
    }
    try
    {
      PnmSplash.create(title, version, copyright, UIConstants.IMAGES_DIR + "splash_screen.png");
      PnmSplash.update("splash_settings", 10);
    }
    catch (RuntimeException ex)
    {
      LOG.warn("Cannot show the splash screen", ex);
      PnmSplash.removeSplash();
    }
  }

  /**
   * Connects to the configured device and starts its service (Service menu).
   */
  private static void connectToDevice()
  {
    // No device reachable: an error popup, and the program goes on with its standard menus.
    ConnectionService.connectAndStartService();
  }
}
