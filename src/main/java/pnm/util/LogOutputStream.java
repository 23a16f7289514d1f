package pnm.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Output stream that logs each line written to it as one event of the given level. A line a
 * logger writes back into this stream (e.g. log4j's own warnings to System.err) is dropped rather
 * than logged again.
 */
public class LogOutputStream extends OutputStream
{
  private final Logger m_logger;
  private final Level m_level;
  private final ByteArrayOutputStream m_line = new ByteArrayOutputStream();
  /**
   * Set only while this thread is inside m_logger.log, so only a line written back on that same
   * thread is dropped.
   */
  private final ThreadLocal<Boolean> m_logging = new ThreadLocal<Boolean>();

  public LogOutputStream(Logger p_logger, Level p_level)
  {
    m_logger = p_logger;
    m_level = p_level;
  }

  public synchronized void write(int p_byte)
  {
    // A line ends at '\n' and '\r' is dropped, so "a\r\n" logs "a".
    if ('\n' == p_byte)
    {
      logLine();
    }
    else if ('\r' != p_byte)
    {
      m_line.write(p_byte);
    }
  }

  /** Logs what is left of the last line. */
  public synchronized void close()
  {
    logLine();
  }

  private void logLine()
  {
    String line = m_line.toString();
    // Cleared before the checks, so a dropped or empty line never prefixes the next one.
    m_line.reset();
    if (0 == line.length() || Boolean.TRUE.equals(m_logging.get()))
    {
      return;
    }
    m_logging.set(Boolean.TRUE);
    try
    {
      m_logger.log(m_level, line);
    }
    finally
    {
      m_logging.set(Boolean.FALSE);
    }
  }
}
