package pnm.util.path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;

import pnm.util.PnmLogger;

/**
 * Paths and values of the work folder, the setting css.home (default ${user.home}/.css).
 * toString() gives the path, read from css.home at each call:
 * <ul>
 * <li>css.home/temp/&lt;CSS_TEMPDIR_NAME&gt;/ this session's temp folder, with the parameter files</li>
 * <li>css.home/logs the logs folder, css.home/metadata the metadata cache folder</li>
 * <li>css.home/config/css_log_initial.xml, css_log_on.xml, css_log_off.xml the logging
 * configurations</li>
 * </ul>
 * toString() of a folder creates it when missing; toString() of a logging configuration puts the
 * shipped configuration there when the file is missing, so callers always get a file that exists.
 */
public enum PathConstants
{
  /** Name of this session's temp folder (temp_&lt;process id&gt;); part of file names. */
  CSS_TEMPDIR_NAME
  {
    public String toString()
    {
      return TEMPDIR_NAME;
    }
  },
  /** This session's temp folder, ending with a separator. */
  CSS_TEMPDIR_CHAIN
  {
    public String toString()
    {
      // css.home is read at each call, so a later change moves the folder, while the temp_ name
      // stays fixed for the process.
      return folder("temp" + File.separator + TEMPDIR_NAME) + File.separator;
    }
  },
  /** Logs folder, without a trailing separator. */
  CSS_LOGS_CHAIN
  {
    public String toString()
    {
      return folder("logs");
    }
  },
  /** Metadata cache folder, without a trailing separator. */
  CSS_METADATA_CHAIN
  {
    public String toString()
    {
      return folder("metadata");
    }
  },
  /** Initial logging configuration (the name keeps its historical spelling). */
  CSS_LOGGING_ININAL
  {
    public String toString()
    {
      return config("css_log_initial.xml");
    }
  },
  /** Template of the detailed logging "on" configuration. */
  CSS_LOGGING_ON
  {
    public String toString()
    {
      return config("css_log_on.xml");
    }
  },
  /** Template of the detailed logging "off" configuration. */
  CSS_LOGGING_OFF
  {
    public String toString()
    {
      return config("css_log_off.xml");
    }
  },
  /** Local copy of the global parameter file, in the temp folder. */
  CSS_GLOBALPARAMFILE_LINK
  {
    public String toString()
    {
      // Going through CSS_TEMPDIR_CHAIN creates the temp folder; its trailing separator lets the
      // file name be appended directly.
      return CSS_TEMPDIR_CHAIN.toString() + GLOBAL_PARAM_FILE_NAME;
    }
  },
  /** Local copy of the security parameter file, in the temp folder. */
  CSS_SECURITYPARAMFILE_LINK
  {
    public String toString()
    {
      return CSS_TEMPDIR_CHAIN.toString() + SECURITY_PARAM_FILE_NAME;
    }
  },
  /** Entry name of the global parameter file inside a configuration archive. */
  CSS_GLOBALPARAMFILE_CHAIN
  {
    public String toString()
    {
      return GLOBAL_PARAM_FILE_NAME;
    }
  },
  /** Core version of this program (setting css.core.version, default R1.31.0). */
  CSS_VERSION_VARIABLE
  {
    public String toString()
    {
      return System.getProperty("css.core.version", "R1.31.0");
    }
  };

  private static final PnmLogger LOG = PnmLogger.getPnmLogger(PathConstants.class);

  private static final String GLOBAL_PARAM_FILE_NAME = "global_param.xml";
  private static final String SECURITY_PARAM_FILE_NAME = "security_param.xml";

  /** Placeholder in the shipped logging configurations, replaced by the logs folder. */
  private static final String LOGS_PLACEHOLDER = "@CSS_LOGS@";

  /** Resource folder of the shipped logging configurations. */
  private static final String CONFIG_RESOURCES = "/pnm/util/path/";

  /**
   * Set once per process; the enum constants are built before this field, so no constant may call
   * toString during its own construction.
   */
  private static final String TEMPDIR_NAME = "temp_" + processId();

  /**
   * Puts the three logging configurations (initial, on, off) into css.home/config when they are
   * missing, so that LogManager can make its working copies. The start calls it once, before
   * configuring log4j.
   */
  public static void installLoggingConfigurations()
  {
    LOG.enter("installLoggingConfigurations");
    // Only the side effect is wanted: each toString writes its file when it is missing.
    CSS_LOGGING_ININAL.toString();
    CSS_LOGGING_ON.toString();
    CSS_LOGGING_OFF.toString();
    LOG.exit("installLoggingConfigurations");
  }

  private static String home()
  {
    // css.home, when set, wins over the default under user.home.
    return System.getProperty("css.home", System.getProperty("user.home") + File.separator + ".css");
  }

  private static String folder(String p_relative)
  {
    File oFolder = new File(home(), p_relative);
    // An existing folder is left alone; a failed mkdirs is only logged, and the path is returned
    // anyway.
    if (!oFolder.isDirectory() && !oFolder.mkdirs())
    {
      LOG.warn("Cannot create folder " + oFolder);
    }
    return oFolder.getPath();
  }

  /**
   * Path of a logging configuration; writes the shipped one, with the logs folder filled in, when
   * the file is missing.
   */
  private static String config(String p_name)
  {
    File oFile = new File(folder("config"), p_name);
    // An existing file, such as one edited by hand, is never overwritten.
    if (!oFile.exists())
    {
      try
      {
        String content = new String(readResource(CONFIG_RESOURCES + p_name), "UTF-8");
        // The logs path is XML-escaped before it goes in, so C:\a&b becomes C:\a&amp;b.
        content = content.replace(LOGS_PLACEHOLDER, escapeXml(CSS_LOGS_CHAIN.toString()));
        OutputStream oOut = new FileOutputStream(oFile);
        try
        {
          oOut.write(content.getBytes("UTF-8"));
        }
        finally
        {
          oOut.close();
        }
      }
      catch (IOException e)
      {
        // The path is still returned, and the file it names may not exist.
        LOG.error("Cannot write logging configuration " + oFile, e);
      }
    }
    return oFile.getPath();
  }

  private static byte[] readResource(String p_resource) throws IOException
  {
    // Absolute resource name, looked up from the class path root.
    InputStream oIn = PathConstants.class.getResourceAsStream(p_resource);
    if (null == oIn)
    {
      throw new IOException("Missing resource " + p_resource);
    }
    try
    {
      java.io.ByteArrayOutputStream oBytes = new java.io.ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      // read returns -1 at the end; 0 cannot come back while the buffer is not empty.
      while ((n = oIn.read(buffer)) > 0)
      {
        oBytes.write(buffer, 0, n);
      }
      return oBytes.toByteArray();
    }
    finally
    {
      oIn.close();
    }
  }

  private static String escapeXml(String p_text)
  {
    // & must be replaced first, or the & in &lt; and &quot; would be escaped again.
    return p_text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  private static String processId()
  {
    // "pid@host" on the usual JVMs; the start time keeps the name unique otherwise.
    String name = ManagementFactory.getRuntimeMXBean().getName();
    int at = name.indexOf('@');
    // at > 0 also rejects a name that starts with '@', which would give an empty id.
    return (at > 0) ? name.substring(0, at) : Long.toString(System.currentTimeMillis(), 36);
  }
}
