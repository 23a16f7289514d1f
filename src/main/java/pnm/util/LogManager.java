package pnm.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.log4j.xml.DOMConfigurator;

import pnm.util.path.PathConstants;

/**
 * Singleton that switches the log4j configuration between the debug-on and debug-off files and
 * zips the debug log when debugging ends; observers receive STARTED_ZIPPING and FINISHED_ZIPPING
 * around a zip that switchLog() starts.
 */
public class LogManager extends Observable
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(LogManager.class);

  /**
   * "true" while the debug logging configuration is switched on
   */
  public static boolean c_bDebugOn = false;
  
  /**
   * if "true" - all Loggings will be enabled during session
   */
  private static boolean c_bAllLoggingEnabledDuringSession = false;

  public final static String STARTED_ZIPPING = "StartedZipping";
  public final static String FINISHED_ZIPPING = "FinishedZipping";
  
  private static LogManager c_LogManagerInstance = null;
  
  private final static String DATE_FORMAT_FOR_FILE_NAME = "yyyy-MM-dd_HH-mm-ss_SSS";
  
  private final static String LOG_DEBUG_TEMPLATE_FILE_NAME = "css_log.xml";
  private final static String LOG_KPI_TEMPLATE_FILE_NAME = "css_cpm_log.csv";

  /**
   * The output names include the temp directory name, so the working configuration copies write to
   * files of their own and not to the template names.
   */
  private final static String LOG_DEBUG_OUT_FILE_NAME = "css_" + PathConstants.CSS_TEMPDIR_NAME.toString() + "_log.xml";
  private final static String LOG_KPI_OUT_FILE_NAME = "css_" + PathConstants.CSS_TEMPDIR_NAME.toString() + "_cpm_log.csv";

  /**
   * LogManagerObservable should be used for reports about log manager actions for GUI
   */
  private final static LogManagerObservable LOG_MANAGER_OBSERVABLE = new LogManagerObservable();

  /**
   * Path to logging debug "Off" configuration file
   */  
  public final static String LOGGING_OFF_CONFIG = 
    WorkingResourcesFactory.getInstance().
      makeWorkingResource(PathConstants.CSS_LOGGING_OFF.toString(),
                          null, 
                          new WorkingResourcesFactory.DontCareModifier(
                             new WorkingResourcesFactory.ReplaceStringInContentModifier(LOG_KPI_TEMPLATE_FILE_NAME,
                                                                                        LOG_KPI_OUT_FILE_NAME)));

  /**
   * Path to logging debug "On" configuration file
   */
  public final static String LOGGING_ON_CONFIG = 
      WorkingResourcesFactory.getInstance().
        makeWorkingResource(PathConstants.CSS_LOGGING_ON.toString(),
                           null, 
                           new WorkingResourcesFactory.DontCareModifier( 
                               new WorkingResourcesFactory.ReplaceStringInContentModifier(LOG_DEBUG_TEMPLATE_FILE_NAME,
                                                                                          LOG_DEBUG_OUT_FILE_NAME))
                               .setNext(new WorkingResourcesFactory.DontCareModifier(
                                        new WorkingResourcesFactory.ReplaceStringInContentModifier(LOG_KPI_TEMPLATE_FILE_NAME,
                                                                                                   LOG_KPI_OUT_FILE_NAME))));  

  /**
   * The flag shows is it necessary implements a log block or not  
   */
  private boolean m_bLogWasOn = false;

  /**
   * The configurations already watched: each gets one watchdog thread, later switches reload it
   */
  private final Set<String> m_watchedConfigs = new HashSet<String>();


  private LogManager()
  { 
    LOG.enter("LogManager");
    // The restorer chain is registered only when the working "off" configuration could be created;
    // an empty path means no working copy exists.
    if (null != LOGGING_OFF_CONFIG && 0 < LOGGING_OFF_CONFIG.length())
    {
      String stringPathToCsvOutTemplateFile = PathConstants.CSS_LOGS_CHAIN.toString() + File.separatorChar + LOG_KPI_TEMPLATE_FILE_NAME;
      String stringPathToCsvOutFile = PathConstants.CSS_LOGS_CHAIN.toString() + File.separatorChar + LOG_KPI_OUT_FILE_NAME;
    
      WorkingResourcesFactory.AppendRestorer oAppendRestorer = new WorkingResourcesFactory.AppendRestorer();
      oAppendRestorer.setPaths(stringPathToCsvOutFile, stringPathToCsvOutTemplateFile);

      WorkingResourcesFactory.DeleteAfterRestorer oDeleteAfterRestorer = new WorkingResourcesFactory.DeleteAfterRestorer(oAppendRestorer);
      oDeleteAfterRestorer.setPaths(stringPathToCsvOutFile, stringPathToCsvOutTemplateFile);
    
      WorkingResourcesFactory.DontCareRestorer oDontCareRestorer = new WorkingResourcesFactory.DontCareRestorer(oDeleteAfterRestorer);  
	  
      WorkingResourcesFactory.getInstance().addRestorer(oDontCareRestorer);
    }
    LOG.exit("LogManager");
  }

  public static LogManager getInstance()
  {
    LOG.enter("getInstance");

	  // getInstance() is not synchronized, so two threads calling it at the same time could each
	  // construct an instance, and the restorer would be registered twice.
	  if (c_LogManagerInstance == null)
    {
      c_LogManagerInstance = new LogManager();
    }
    LOG.exit("getInstance", c_LogManagerInstance);
    return c_LogManagerInstance;
  }

  public void addLogManagerObserver(Observer p_oObserver)
  {
    LOG.enter("addLogManagerObserver", p_oObserver);
    addObserver(p_oObserver);
    LOG.exit("addLogManagerObserver");
  }
  
  private String getPathToLogFile()
  {
    LOG.enter("getPathToLogFile");
    String stringLogFolder = PathConstants.CSS_LOGS_CHAIN.toString();
    String stringPathToLogFile = stringLogFolder + File.separator + LOG_DEBUG_OUT_FILE_NAME;
    LOG.exit(stringPathToLogFile);
    return stringPathToLogFile;
  }

  public void safeClose()
  {
    LOG.enter("safeClose");
    // The initial configuration is loaded first so that the debug log file is no longer written to
    // while it is zipped or checked.
    DOMConfigurator.configure(PathConstants.CSS_LOGGING_ININAL.toString());
    
    if (c_bDebugOn)
    {
      LOG.info("CSS is going to be closed and logging is turn on");
      // Zipping runs on a separate low-priority thread so closing does not wait for compression;
      // passing true lets the zipper show its information dialog.
      Thread threadForLogCompression = new Thread(new Runnable() 
      {
        public void run() 
        {
          LOG.enter("Thread for compression log started");
          try
          {
            zipLogs(true);
          }
          catch(FileNotFoundException oFileNotFoundException)
          {
            LOG.error("log file was not found", oFileNotFoundException);
          }
          catch(Exception oException)
          {
            LOG.error("Problem with log file zipping", oException);
          }
          LOG.exit("Thread for compression log completed work");
        }
      });
      threadForLogCompression.setPriority(Thread.MIN_PRIORITY);
      threadForLogCompression.start();
    }
    else
    {
      LOG.info("CSS is going to be closed and logging is turn off");
      DOMConfigurator.configure(PathConstants.CSS_LOGGING_ININAL.toString());
      File oLogsFile = new File(getPathToLogFile());
      if(oLogsFile.exists())
      {
        // If the log file exists but debugging was never switched on in this session, the user
        // gets NO_ZIPPING instead of the zip dialog.
        if (m_bLogWasOn)
        {
          PnmZip.getPnmZipperObservable().sendMessage(PnmZip.PnmZipperObservable.SHOW);
        }
        else
        {
          LOG_MANAGER_OBSERVABLE.sendMessage(LogManagerObservable.NO_ZIPPING); 
        }
      }
      else
      {
        LOG_MANAGER_OBSERVABLE.sendMessage(LogManagerObservable.NO_ZIPPING);
      }
    }
    LOG.exit("safeClose");
  }

  /**
   * synchronized so that the c_bDebugOn and m_bLogWasOn updates and the configuration change happen
   * together for concurrent callers.
   */
  public synchronized void switchLog(final String p_ConfigName)
  {
    LOG.enter("switchLog", p_ConfigName);
    if (p_ConfigName == null)
    {
      LOG.error("p_ConfigName is null");
    }
    else if (p_ConfigName.equals(LOGGING_OFF_CONFIG))
    {
      configureAndWatchOnce(LOGGING_OFF_CONFIG);
      LOG.enter("Change cofiguration to " + LOGGING_OFF_CONFIG);

      // A zip is started only when debugging was on; switching to "off" while already off only
      // reloads the configuration.
      if (c_bDebugOn)
      {
        Thread threadForLogCompression = new Thread(new Runnable() 
        {
          public void run() 
          {
            LOG.enter("Thread for compression log started");
            setChanged();
            notifyObservers(STARTED_ZIPPING);
            try
            {
              zipLogs(false);
            }
            catch(FileNotFoundException oFileNotFoundException)
            {
              LOG.error("log file was not found", oFileNotFoundException);
            }
            catch(Exception oException)
            {
              LOG.error("Problem with log file zipping", oException);
            }
            finally
            {
              setChanged();
              notifyObservers(FINISHED_ZIPPING);
            }
            LOG.exit("Thread for compression log completed work");
          }
        });
        threadForLogCompression.setPriority(Thread.MIN_PRIORITY);
        threadForLogCompression.start();

        // The flag is cleared right after the thread starts, not when the zip finishes, so a quick
        // second "off" request does not start another zip.
        c_bDebugOn = false;
       }
     }
     else if (p_ConfigName.equals(LOGGING_ON_CONFIG))
     {
      // Records that debugging was enabled at least once; safeClose() reads it to decide whether
      // to show the zip dialog.
      m_bLogWasOn = true;
      configureAndWatchOnce(LOGGING_ON_CONFIG);
      LOG.enter("Change cofiguration to " + LOGGING_ON_CONFIG);
      c_bDebugOn = true;
     }
    else
    {
      LOG.error("switchLog - Switcher received unrecognized value");
    }  
    LOG.exit("switchLog");
  }

  /**
   * Loads the configuration; the first time also starts its watchdog, later times only reload it
   * @param p_ConfigName path of the configuration file
   */
  private void configureAndWatchOnce(String p_ConfigName)
  {
    LOG.enter("configureAndWatchOnce", p_ConfigName);
    if (m_watchedConfigs.add(p_ConfigName))
    {
      DOMConfigurator.configureAndWatch(p_ConfigName);
    }
    else
    {
      DOMConfigurator.configure(p_ConfigName);
    }
    LOG.exit("configureAndWatchOnce");
  }

  /**
   * This method implements logging block
   * @param p_bShowInformationDialog shows is it necessary implement a dialog 
   * about log has been successfully compress
   * @throws FileNotFoundException in the case when log file has not been found  
   * @throws Exception in other cases of problems during zipping
   */
  private synchronized void zipLogs(boolean p_bShowInformationDialog) throws FileNotFoundException, Exception
  {
    LOG.enter("zipLogs");
    int nFlagLogsEmpty = 0;
    String stringLogFolder = PathConstants.CSS_LOGS_CHAIN.toString();
    
    String stringPathToLogFile = stringLogFolder + File.separator + LOG_DEBUG_OUT_FILE_NAME;
    // The millisecond timestamp in the name keeps zips from successive sessions separate, e.g.
    // css_log_2000-01-31_13-05-09_042.zip.
    String stringPathToZip = stringLogFolder + File.separator + "css_log_" + generateTimeDesc() + ".zip";
    boolean bResult = false;
	
    File oLogsFile = new File(stringPathToLogFile);
    long lLogFilesSize = oLogsFile.length();

    // logs length should be greater then 4 (this check is to see the log is not empty)
    if (lLogFilesSize > 4)
    {
      boolean needsNotificationForCSSLocation = needsDetailedLoggingNotification();
  	  bResult = PnmZip.zip(stringPathToZip, new String[]{stringPathToLogFile}, p_bShowInformationDialog,
                           needsNotificationForCSSLocation, true);

      if (bResult == false)
      {
        LOG.error("Problem during writting to log zip file");
      }
    }
    else
    {
      LOG.trace("Log file is empty: " + stringPathToLogFile);
      nFlagLogsEmpty = 1;
    }
    if(nFlagLogsEmpty == 1)
    {
      if (false == oLogsFile.delete())
      {
        LOG.warn("Unable delete log file " + stringPathToLogFile);
      }
      else
      {
        LOG.trace("Log file was deleted " + stringPathToLogFile);
      }
      LOG_MANAGER_OBSERVABLE.sendMessage(LogManagerObservable.NO_ZIPPING);
    }
    LOG.exit("zipLogs");
  }

  private String generateTimeDesc()
  {
    LOG.enter("generateTimeDesc");
    Calendar oCalendar = Calendar.getInstance();
	SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT_FOR_FILE_NAME);
    String stringCurrentDate = oSimpleDateFormat.format(oCalendar.getTime());
    LOG.exit("generateTimeDesc", stringCurrentDate);
    return stringCurrentDate;
  }

  /**
   * The method returns the log manager observable for the GUI report about log manager actions
   * @return the log manager observable
   */
  public LogManagerObservable getLogManagerObservable()
  {
    LOG.enter("getLogManagerObservable");
    LOG.exit("getLogManagerObservable", LOG_MANAGER_OBSERVABLE);
    return LOG_MANAGER_OBSERVABLE;
  }

  /**
   * Set "All Logging Enabled During Session" flag to detect that at least once during this session of CSS
   * real logging is being enables 
   */
  public static void setAllLoggingEnabledDuringSessionFlag()
  {
    LOG.enter("setAllLoggingEnabledDuringSessionFlag");
    c_bAllLoggingEnabledDuringSession = true;
    LOG.exit("setAllLoggingEnabledDuringSessionFlag");
  }
  
  /**
   * The method returns the value of All Logging Enabled During Session flag.
   * Needs to be checked to detect who recieve a notification about troubleshooting files locations.
   * Depends on "css.expertmode" flag.
   */
  public static boolean needsDetailedLoggingNotification()
  {
    LOG.enter("needsDetailedLoggingNotification");
    
    // Detailed notification is needed when full logging was enabled in this session or the
    // css.expertmode system property equals "ON"; the property defaults to "OFF".
    boolean bNeedsDetailedLoggingNotification = 
      ((true == c_bAllLoggingEnabledDuringSession) || 
       ("ON".equals(System.getProperty("css.expertmode", "OFF"))));
    
    LOG.exit("needsDetailedLoggingNotification", 
              Boolean.valueOf(bNeedsDetailedLoggingNotification));
    
    return bNeedsDetailedLoggingNotification;
  }
  
  /**
   * The class incapsulates a functionality of Observable
   * to allow use it with independant Observer
   */
  public final static class LogManagerObservable extends Observable
  {
    //Private logger
    private static final PnmLogger LOG = PnmLogger.getPnmLogger(LogManagerObservable.class);
    
    public final static String NO_ZIPPING = "No_Zipping";

    public void sendMessage(String p_stringMessage)
    {
      LOG.enter("sendMessage", p_stringMessage);
      setChanged();
      notifyObservers(p_stringMessage);
      LOG.exit("sendMessage");
    } //public void sendMessage(String p_stringMessage)

  } //public class LogManagerObservable extends Observable

}
