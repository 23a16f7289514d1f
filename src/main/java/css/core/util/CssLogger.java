package css.core.util;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

import pnm.util.PnmLogger;

/**
 * Logger of the css.* classes. It is a {@link PnmLogger} created by its own factory, so it has the
 * whole PnmLogger API (enter, exit, trace, debug, info, warn, error, fatal, with the level tested
 * before the message is built) and takes part in {@link PnmLogger#setLevelForAllLoggers}.
 */
public class CssLogger extends PnmLogger
{
  /** Creates CssLogger instances; log4j keeps one logger per name in its repository. */
  private static final LoggerFactory c_oCssLoggerFactory = new CssLoggerFactory();

  /** Suffix of the name used when the class's own name is already taken by another logger type. */
  private static final String CSS_NAME_SUFFIX = ".css"; //$NON-NLS-1$

  /**
   * Returns the logger of the given class, creating it with the current default level the first
   * time.
   *
   * @param p_Class class whose name names the logger
   * @return the logger
   */
  public static CssLogger getCssLogger(Class<?> p_Class)
  {
    // log4j returns the logger already held under a name, whatever factory is passed; the factory
    // is used only for new names.
    Logger oLogger = Logger.getLogger(p_Class.getName(), c_oCssLoggerFactory);
    if (false == (oLogger instanceof CssLogger))
    {
      // A logger of another type (e.g. a PnmLogger) already holds this name; log4j would hand it
      // back, so the CssLogger lives under a derived name.
      oLogger = Logger.getLogger(p_Class.getName() + CSS_NAME_SUFFIX, c_oCssLoggerFactory);
    }
    CssLogger oCssLogger = (CssLogger) oLogger;
    // The current default level is set only when a logger is first registered. A level set later
    // on this logger is not reset by another getCssLogger call.
    synchronized (logHash)
    {
      if (false == logHash.contains(oCssLogger))
      {
        oCssLogger.setLevel(logLevel);
        logHash.add(oCssLogger);
      }
    }
    return oCssLogger;
  }

  protected CssLogger(String p_name)
  {
    super(p_name);
  }

  /**
   * log4j factory making CssLogger instances.
   */
  private static class CssLoggerFactory implements LoggerFactory
  {
    @Override
    public Logger makeNewLoggerInstance(String p_name)
    {
      // Makes every logger created through this factory a CssLogger, so the cast below holds for
      // the names it creates.
      return new CssLogger(p_name);
    }
  }
}
