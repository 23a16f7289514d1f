package pnm.util;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PnmLoggerTest
{
  private final PnmLogger m_logger = PnmLogger.getPnmLogger(PnmLoggerTest.class);
  private final EventCollector m_collector = new EventCollector();

  @Before
  public void setUp()
  {
    m_logger.addAppender(m_collector);
  }

  @After
  public void tearDown()
  {
    m_logger.removeAppender(m_collector);
  }

  @Test
  public void enterAndExitAreSilentAboveTrace()
  {
    m_logger.setLevel(Level.DEBUG);

    m_logger.enter("work", "a", 1);
    m_logger.exit("work", 5);

    assertEquals(0, m_collector.events.size());
  }

  @Test
  public void enterAndExitLogAtTrace()
  {
    m_logger.setLevel(Level.TRACE);

    m_logger.enter("work", "a", 1);
    m_logger.exit("work", 5);

    assertEquals(2, m_collector.events.size());
    assertEquals("Enter work(a, 1)", m_collector.events.get(0).getRenderedMessage());
    assertEquals("Exit work() return: 5", m_collector.events.get(1).getRenderedMessage());
    assertEquals(Level.TRACE, m_collector.events.get(1).getLevel());
  }
}
