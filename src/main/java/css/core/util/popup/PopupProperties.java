package css.core.util.popup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import css.core.util.CssErrorCodes;
import css.core.util.CssLogger;

/**
 * Holds the texts of the numeric message codes the popups show. A device service loads its
 * message file once it has started; the texts of every file loaded so far stay available.
 * <p>
 * A message file is a properties file (UTF-8) whose keys are the codes and whose values are the
 * texts, e.g. {@code -393416=Unable to update the link delay of subsites %s.}
 */
public final class PopupProperties implements CssErrorCodes
{
  private static final CssLogger LOG = CssLogger.getCssLogger(PopupProperties.class);

  /** Texts by code, from every message file loaded. */
  private static final Map<Integer, String> c_messages = new ConcurrentHashMap<Integer, String>();

  private PopupProperties()
  {
  }

  /**
   * Loads a message file: a file of that path when it exists, otherwise a classpath resource of
   * that name. Its texts replace earlier texts of the same codes.
   *
   * @param p_messagesFile path or resource name of the message file
   * @return 0 on success, {@link CssErrorCodes#MESSAGE_FILE_NOT_FOUND} when there is no such file
   *         or resource, {@link CssErrorCodes#MESSAGE_FILE_READ_ERROR} when it cannot be read or a
   *         key is not a number (nothing is loaded then)
   */
  public static int addMessages(String p_messagesFile)
  {
    LOG.enter("addMessages", p_messagesFile); //$NON-NLS-1$
    int status = 0;
    InputStream in = open(p_messagesFile);
    if (null == in)
    {
      LOG.error("addMessages - message file not found: " + p_messagesFile); //$NON-NLS-1$
      status = MESSAGE_FILE_NOT_FOUND;
    }
    else
    {
      try
      {
        Properties props = new Properties();
        props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        // All keys are parsed into a separate map first, so one bad key keeps every text of that
        // file out.
        Map<Integer, String> read = new java.util.HashMap<Integer, String>();
        for (String key : props.stringPropertyNames())
        {
          // Keys are trimmed before parsing, and negative codes such as -393416 parse. A key
          // repeated in one file keeps the value Properties read last.
          read.put(Integer.valueOf(key.trim()), props.getProperty(key));
        }
        // A later file overwrites the texts of codes it shares with earlier files. Codes it lacks
        // keep their earlier texts.
        c_messages.putAll(read);
      }
      catch (IOException | IllegalArgumentException e)
      {
        // NumberFormatException (a key that is not a code) is an IllegalArgumentException too.
        LOG.error("addMessages - cannot read message file " + p_messagesFile, e); //$NON-NLS-1$
        status = MESSAGE_FILE_READ_ERROR;
      }
      finally
      {
        try
        {
          // The stream is closed on every path, including after a parse failure.
          in.close();
        }
        catch (IOException e)
        {
          LOG.warn("addMessages - cannot close message file " + p_messagesFile, e); //$NON-NLS-1$
        }
      }
    }
    LOG.exit("addMessages", status); //$NON-NLS-1$
    return status;
  }

  /**
   * @param p_code message code
   * @return the text loaded for the code, or null when no loaded file has it
   */
  static String getMessage(int p_code)
  {
    return c_messages.get(Integer.valueOf(p_code));
  }

  private static InputStream open(String p_name)
  {
    // A null or empty name counts as not found, so it never reaches File or the class loaders.
    if (null == p_name || p_name.isEmpty())
    {
      return null;
    }
    File file = new File(p_name);
    // isFile is false for directories and missing paths, which then fall through to the classpath
    // lookup.
    if (file.isFile())
    {
      try
      {
        return new FileInputStream(file);
      }
      catch (IOException e)
      {
        LOG.warn("open - cannot open " + file.getAbsolutePath(), e); //$NON-NLS-1$
        return null;
      }
    }
    // Service classes may come from a service jar's class loader, so the context loader is
    // asked first.
    String resource = p_name.startsWith("/") ? p_name.substring(1) : p_name; //$NON-NLS-1$
    InputStream in = null;
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    if (null != context)
    {
      in = context.getResourceAsStream(resource);
    }
    // The class's own loader is the fallback when there is no context loader or it lacks the
    // resource.
    if (null == in)
    {
      in = PopupProperties.class.getClassLoader().getResourceAsStream(resource);
    }
    return in;
  }
}
