/*
 * Loggers come from log4j through PnmLoggerFactory, so every logger made by this class is a
 * PnmLogger. Loggers fetched with getPnmLogger get the shared default level the first time they
 * are seen and are kept in logHash, so setLevelForAllLoggers can later change them all together.
 * Every logging method checks the repository threshold and the effective level before it builds a
 * message, then calls forcedLog. The enter/exit methods write at TRACE. The static configure
 * methods check that the file exists and is readable before handing it to DOMConfigurator.
 */
package pnm.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.xml.DOMConfigurator;

public class PnmLogger extends Logger 
{
	//Tools for auto enter()/exit()
	private static final String ENTER_METHOD_PREFIX = "Enter"; //$NON-NLS-1$
	private static final String EXIT_METHOD_PREFIX = "Exit"; //$NON-NLS-1$

	/**
	 * Polling interval in milliseconds used by the one-argument configureAndWatch, so the file is
	 * checked every 3 seconds.
	 */
	public final static long DEFAULT_DELAY = 3000L;
	
	// log4j.SYSERR - Logger created for log all things redirected to System.err, using default Logger
	private static Logger sysErrLogger = Logger.getLogger("SYSERR"); //$NON-NLS-1$

	/**
	 * Passed with each name to log4j, which builds a PnmLogger for any name not yet in the
	 * repository; the casts in getPnmLogger depend on this.
	 */
	private static LoggerFactory c_oLoggerFactory = new PnmLoggerFactory();
	/**
	 * Passed as the caller class to forcedLog, so log4j location info skips these wrappers and
	 * reports the code that called them.
	 */
	private static final String CLASS_NAME = PnmLogger.class.getName() + "."; //$NON-NLS-1$
	
	// all allocated loggers, used to apply level changes to each of them
  protected static LinkedHashSet<PnmLogger> logHash = new LinkedHashSet<PnmLogger>();
  /**
   * Level given to a logger the first time getPnmLogger sees it; setLevelForAllLoggers replaces
   * it.
   */
  protected static Level logLevel = Level.toLevel("WARN"); //$NON-NLS-1$

	public static PnmLogger getPnmLogger(Class<?> p_Class)
	{
    // log4j returns the same instance for a repeated name, so the set check below sets the default
    // level only once, and later level changes are not overwritten.
    PnmLogger oLogger = (PnmLogger)Logger.getLogger(p_Class.getName(), c_oLoggerFactory);
    // under the lock setLevelForAllLoggers holds while it walks the set
    synchronized (logHash)
    {
      if (false == logHash.contains(oLogger))
      {
        oLogger.setLevel(logLevel);

        logHash.add(oLogger);
      }
    }
		return oLogger;
	}

  public static Logger getLogger(String p_name)
  {
    return Logger.getLogger(p_name, c_oLoggerFactory);
  }
	
	protected PnmLogger(String p_name)
	{
		super(p_name);
	}	
	
	public void enter(String methodName)
  {
    // Returns before any string is built, for example when the effective level is WARN, since
    // TRACE is below it.
    if (repository.isDisabled(Level.TRACE_INT) || !Level.TRACE.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

    // Produces, for example, "Enter getInstance()".
    StringBuilder sb = new StringBuilder(ENTER_METHOD_PREFIX).append(" ").append(methodName).append("()"); //$NON-NLS-1$

    super.forcedLog(CLASS_NAME, Level.TRACE, sb, null);
  }
	
	public void enter(String methodName, Object... args)
	{
		if (repository.isDisabled(Level.TRACE_INT) || !Level.TRACE.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }
		// For example, enter("f", 1, "a") logs "Enter f(1, a)".
		StringBuilder sb = new StringBuilder(ENTER_METHOD_PREFIX).append(" ").append(methodName).append("(").append(formatCommaArray(args)).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
		super.forcedLog(CLASS_NAME, Level.TRACE, sb, null);
	}
	
	public void exit(String methodName)
	{
		if (repository.isDisabled(Level.TRACE_INT) || !Level.TRACE.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }
		StringBuilder sb = new StringBuilder(EXIT_METHOD_PREFIX).append(" ").append(methodName).append("()");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		super.forcedLog(CLASS_NAME, Level.TRACE, sb, null);
	}
	
	public void exit(String methodName, Object result)
	{
		if (repository.isDisabled(Level.TRACE_INT) || !Level.TRACE.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

		// StringBuilder appends a null result as "null", giving "Exit f() return: null".
		StringBuilder sb = new StringBuilder(EXIT_METHOD_PREFIX).append(" ").append(methodName).append("() return: ").append(result);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		super.forcedLog(CLASS_NAME, Level.TRACE, sb, null);
	}
	
  /**
   * When the second argument's static type is Object[], Java picks this overload over exit(String,
   * Object), so the elements are listed instead of the array's identity string.
   */
  public void exit(String methodName, Object[] results)
  {
    if (repository.isDisabled(Level.TRACE_INT) || !Level.TRACE.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

    StringBuilder sb = new StringBuilder(EXIT_METHOD_PREFIX).append(" ").append(methodName).append("() return: ").append(formatCommaArray(results));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
    super.forcedLog(CLASS_NAME, Level.TRACE, sb, null);
  }

	public void trace(Object... messages) 
	{
		Level level = Level.TRACE;
    if (repository.isDisabled(Level.TRACE_INT) || !level.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

    // The messages are concatenated without separators, so trace("n=", 5) logs "n=5".
    super.forcedLog(CLASS_NAME, level, formatArray(messages), null);
	}
	
	public void error(Object... messages) 
	{
    Level level = Level.ERROR;
		if (repository.isDisabled(Level.ERROR_INT) || !level.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

    super.forcedLog(CLASS_NAME, level, formatArray(messages), null);
	}
	
	public void warn(Object... messages) 
	{
    Level level = Level.WARN;
		if (repository.isDisabled(Level.WARN_INT) || !level.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

    super.forcedLog(CLASS_NAME, level, formatArray(messages), null);
	}
	
	public void debug(Object... messages) 
	{
	  Level level = Level.DEBUG;
    if (repository.isDisabled(Level.DEBUG_INT) || !level.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

    super.forcedLog(CLASS_NAME, level, formatArray(messages), null);
	}

	public void info(Object... messages) 
	{
	  Level level = Level.INFO;
    // This is the same check as in the other level methods, written as a positive condition.
    if (false == repository.isDisabled(Level.INFO_INT) && level.isGreaterOrEqual(getEffectiveLevel()))
    {
      super.forcedLog(CLASS_NAME, level, formatArray(messages), null);
    }
	}

	public void fatal(Object... messages) 
	{
	  Level level = Level.FATAL;
    if (repository.isDisabled(Level.FATAL_INT) || !level.isGreaterOrEqual(getEffectiveLevel()))
    {
      return;
    }

    super.forcedLog(CLASS_NAME, level, formatArray(messages), null);
	}
	
	public boolean isEnterEnabled()
	{
		// log4j's isTraceEnabled tests the same repository threshold and effective level as enter
		// and exit.
		return super.isTraceEnabled();
	}
	
	public boolean isExitEnabled()
	{
		return super.isTraceEnabled();
	}
	
	protected String formatCommaArray(Object[] arr)
	{
		StringBuilder sb = new StringBuilder(""); //$NON-NLS-1$
		// A null or empty array yields "". For example, [a, b, c] yields "a, b, c".
		if(arr!=null && arr.length>0)
		{
			sb.append(arr[0]);
			for(int i = 1; i< arr.length; i++)
			{
				sb.append(", ").append(arr[i]); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	protected String formatArray(Object[] arr)
	{
		StringBuilder sb = new StringBuilder(""); //$NON-NLS-1$
		if(arr!=null && arr.length>0)
		{
			for(Object el : arr)
			{
				sb.append(el);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Configure log4j for CSS. To modify level
	 * use {@link PnmLogger#setLevelForAllLoggers(Level)}.
	 * @param configFile
	 * @throws FileNotFoundException 
	 */
	public static void configure(String configFile) throws FileNotFoundException
	{
    File oFile = new File(configFile);
    if (!oFile.exists())
    {
      // A missing file is an exception. An unreadable file below only writes a LogLog warning and
      // leaves the current configuration in place.
      throw new FileNotFoundException("File " + oFile.getAbsolutePath() + " does not exists.");
    }

    try
    {
      if (oFile.canRead())
      {
        // The checked path itself is passed, so log4j reads the file that was checked wherever
        // it is.
        DOMConfigurator.configure(oFile.getPath());
      }
      else
      {
        LogLog.warn("Can't read configuration file." + configFile);
      }
    } catch (FactoryConfigurationError e)
    {
      LogLog.error("Can't load configuration file: " + configFile, e);
    }
	}

	/**
	 * Configure CSS for dynamic log changes (e.g. log switching), watching the file
	 * with the default delay.
	 * @param configFile
	 * @throws FileNotFoundException 
	 */
	public static void configureAndWatch(String configFile) throws FileNotFoundException
	{
		configureAndWatch(configFile, DEFAULT_DELAY);
	}

	public static void configureAndWatch(String configFile, long delayMillis) throws FileNotFoundException
	{
		File oFile = new File(configFile);
		if (!oFile.exists())
		{
			throw new FileNotFoundException("File " + oFile.getAbsolutePath() + " does not exists.");
		}

		try
		{
			if (oFile.canRead())
			{
				// log4j starts a watchdog thread that rereads the file after each delay when it
				// has changed. Every call starts another one.
				DOMConfigurator.configureAndWatch(oFile.getPath(), delayMillis);
			}
			else
			{
				LogLog.warn("Can't read configuration file." + configFile);
			}
		} catch (FactoryConfigurationError e)
		{
			LogLog.error("Can't load configuration file: " + configFile, e);
		}

	}

	/**
	 * Change the level on all previously allocated loggers.
	 * 
	 * @param newLevel
	 */
	public static void setLevelForAllLoggers(Level newLevel) {
		synchronized (logHash)
		{
	    // New loggers take the level from the css.logging.level property, or ALL when it is absent
	    // or unparsable, while existing loggers get newLevel below.
	    logLevel = Level.toLevel(System.getProperty("css.logging.level"), Level.ALL);

			Iterator<PnmLogger> oIterator = logHash.iterator();
			if (null != oIterator)
			{
				while (oIterator.hasNext())
				{
					PnmLogger loggerForChange = oIterator.next();

					if (null != loggerForChange)
					{
						loggerForChange.setLevel(newLevel);
					}
				}
			}
		}
	}


	/**
	 * Redirects System.err to the SYSERR logger
	 * 
	 */
	public static void redirectSystemErrToLogs() 
	{
    // The autoflush flag makes each println flush into the stream writing to SYSERR at FATAL.
    PrintStream systemErrPrintStream = new PrintStream(new LogOutputStream(sysErrLogger, Level.FATAL), true);
    System.setErr(systemErrPrintStream);
  }
}
