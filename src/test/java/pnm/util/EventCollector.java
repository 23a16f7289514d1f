/*
 * A log4j appender that only records each event it receives, in arrival order, so tests can check
 * the rendered message and level.
 */
package pnm.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test appender that keeps the events it receives.
 */
public class EventCollector extends AppenderSkeleton
{
  public final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

  protected void append(LoggingEvent p_event)
  {
    events.add(p_event);
  }

  public void close()
  {
  }

  /**
   * Events are kept whole rather than formatted, so no layout is needed.
   */
  public boolean requiresLayout()
  {
    return false;
  }
}
