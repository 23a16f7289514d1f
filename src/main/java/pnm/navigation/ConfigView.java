/*
 * Reads named program views from a properties resource that sits beside this class. The resource
 * is loaded once, on the first lookup, into a table that every later call shares. getByKeys builds
 * a view only when the name has a presentation_name entry; the other three fields fall back to the
 * empty string.
 */
package pnm.navigation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import pnm.util.PnmLogger;

/**
 * A view of the program (name, version, copyright, image) read from the data file
 * pnm/navigation/configviews.properties, lines "&lt;view&gt;.&lt;field&gt;=value". The setting
 * pnm.viewname selects the view in use.
 */
public class ConfigView
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(ConfigView.class);

  private static final String DATA_FILE = "configviews.properties";

  /**
   * Filled by views() on first use. It stays an empty table when the resource is missing or
   * unreadable, and it is never reloaded.
   */
  private static Properties c_oViews = null;

  private final String m_presentationName;
  private final String m_versionInfo;
  private final String m_copyrightInfo;
  private final String m_applicationImageName;

  private ConfigView(Properties p_views, String p_viewName)
  {
    // No default is needed here, because getByKeys has already checked that this key exists.
    m_presentationName = p_views.getProperty(p_viewName + ".presentation_name");
    m_versionInfo = p_views.getProperty(p_viewName + ".version_info", "");
    m_copyrightInfo = p_views.getProperty(p_viewName + ".copyright_info", "");
    m_applicationImageName = p_views.getProperty(p_viewName + ".application_image_name", "");
  }

  /**
   * @return the view of that name, or null when the name is null or no view has it
   */
  public static ConfigView getByKeys(String p_viewName)
  {
    LOG.enter("getByKeys", p_viewName);
    ConfigView oView = null;
    Properties oViews = views();
    // For example, the name "main" needs a "main.presentation_name" line; "main.version_info" and
    // the other keys may be left out.
    if (null != p_viewName && null != oViews.getProperty(p_viewName + ".presentation_name"))
    {
      oView = new ConfigView(oViews, p_viewName);
    }
    LOG.exit("getByKeys", oView);
    return oView;
  }

  /**
   * Synchronized so that concurrent first calls load the table only once.
   */
  private static synchronized Properties views()
  {
    if (null == c_oViews)
    {
      c_oViews = new Properties();
      // A relative name, so it is looked up in the class's own package, pnm/navigation.
      InputStream oIn = ConfigView.class.getResourceAsStream(DATA_FILE);
      if (null == oIn)
      {
        LOG.error("Missing data file " + DATA_FILE);
      }
      else
      {
        try
        {
          c_oViews.load(oIn);
          oIn.close();
        }
        catch (IOException e)
        {
          LOG.error("Cannot read " + DATA_FILE, e);
        }
      }
    }
    return c_oViews;
  }

  public String get_presentation_name()
  {
    return m_presentationName;
  }

  public String get_version_info()
  {
    return m_versionInfo;
  }

  public String get_copyright_info()
  {
    return m_copyrightInfo;
  }

  public String get_application_image_name()
  {
    return m_applicationImageName;
  }
}
