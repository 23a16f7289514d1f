package pnm.util;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class routes the audit messages of the application to the logger
 */

public class Audit implements AuditConstants
{
	private static final PnmLogger LOG = PnmLogger.getPnmLogger(Audit.class);
	
  //The wrapped Log4J log repository:
	private static LoggerRepository c_oLogRepository = LOG.getLoggerRepository();
	
  //The class name as prefix for the events 
	private final static String CLASS_NAME = Audit.class.getName() + ".";
	//The default constructor is protected to allow initialization of a derived class
	protected Audit()
	{
    super();
	}

/**
 * Initializes the audit function of the application
 *
 * @param p_nAuditLevel the level of messages 
 * @param p_stringFilePath the file to record the messages
 */

  public static void initAudit( int p_nAuditLevel, String p_stringFilePath )
	{
	}
	
/**
 * Sets the audit function to an off state
 */

	public static void setAuditOff()
	{
	}

/**
 * Sets the Audit to an on state
 * @param p_nAuditLevel with the level of auditing
 */

	public static void setAuditOn( int p_nAuditLevel )
	{
	}

/**
 * Sets the Audit mode to batch
 */

	public static void setBatchMode( String runMode )
	{
	}
	
	
/**
 * Sets the Audit mode to GUI
 */

	public static void setGUIMode()
	{
	}
	
  /**
   * Maps numeric audit codes onto log4j levels; codes 1001 to 1003 become FATAL, ERROR and WARN,
   * 1009 to 1012 become TRACE, and every other listed code becomes DEBUG.
   */
  protected static Level getMappedLevel( int p_nAuditLevel )
  {
    Level oLevel = null;
    
    switch( p_nAuditLevel )
    {
      case 3:
      case 8:
      case 10:
      case 14:
      case 101:
      case 102:
      case 103:
        
        oLevel = Level.DEBUG;
        break;
        
      case 1001:
        
        oLevel = Level.FATAL;
        break;
        
      case 1002:
        
        oLevel = Level.ERROR;
        break;
        
      case 1003:
        
        oLevel = Level.WARN;
        break;
        
      case 1004:
      case 1005:
      case 1006:
      case 1007:
      case 1008:
        
        oLevel = Level.DEBUG;
        break;
        
      case 1009:
      case 1010:
      case 1011:
      case 1012:
        
        oLevel = Level.TRACE;
        break;
        
      // Unknown codes fall back to DEBUG instead of failing, so a new code still gets logged, with
      // a warning once per call.
      default:
        
        oLevel = Level.DEBUG;
        LOG.warn("Undefined audit level " + p_nAuditLevel + " using DEBUG");
        break;
    }
    
    return oLevel;
    
  } //protected static Level getMappedLevel( int p_nAuditLevel )


	public static void audit( int p_nAuditLevel, String p_stringCategory, String p_stringMessage )
  {
    Level oLevel = getMappedLevel(p_nAuditLevel);
    // The level check is done here rather than through LOG.debug()/warn() so the event is built
    // only when it would be written; isDisabled() covers the repository-wide threshold, the
    // effective-level test covers this logger's own level.
    int nLevel = oLevel.toInt();
    
    if (c_oLogRepository.isDisabled(nLevel) || !oLevel.isGreaterOrEqual(LOG.getEffectiveLevel()))
    {
      return;
    }

    // CLASS_NAME is passed as the caller's class name so log4j locates the caller's frame by
    // skipping this class's frames.
    LOG.callAppenders(new LoggingEvent(CLASS_NAME, LOG, oLevel, p_stringMessage, null));

  } //public static void audit( int p_nAuditLevel, String p_stringCategory, String p_stringMessage )


  /**
   * local optimized version of PnmLogger.error(msg)
   */
  public static void error(String p_stringCategory, String p_stringMessage)
  { 
    if (c_oLogRepository.isDisabled(Level.ERROR_INT) || !Level.ERROR.isGreaterOrEqual(LOG.getEffectiveLevel()))
    {
      return;
    }
    LOG.callAppenders(new LoggingEvent(CLASS_NAME, LOG, Level.ERROR, p_stringMessage, null));
  }


  /**
   * local optimized version of PnmLogger.error(msg); then exits with the given code
   */
  public static void panic(int p_nExitErrorCode, String p_stringCategory, String p_stringMessage)
  {
    // The message is written before System.exit() because nothing after the exit call runs.
    Audit.error(p_stringCategory, p_stringMessage);
		System.exit(p_nExitErrorCode);
  }


}
