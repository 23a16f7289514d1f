package pnm.util;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * log4j factory that creates PnmLoggers, so PnmLogger.getPnmLogger can cast what log4j returns.
 */
public class PnmLoggerFactory implements LoggerFactory
{
  /**
   * log4j calls this only when no logger of the name exists yet.
   */
  public Logger makeNewLoggerInstance(String p_name)
  {
    return new PnmLogger(p_name);
  }
}
