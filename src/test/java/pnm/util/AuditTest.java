/*
 * Checks how Audit turns numeric audit codes into log4j levels, and that Audit.audit writes
 * through the logger registered for the Audit class, filtered by that logger's level. setUp
 * attaches an EventCollector to that shared logger and saves its level. tearDown detaches the
 * collector and puts the level back, so a level set in one test does not leak into the next.
 */
package pnm.util;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AuditTest
{
  private final PnmLogger m_auditLogger = PnmLogger.getPnmLogger(Audit.class);
  private final EventCollector m_collector = new EventCollector();
  private Level m_savedLevel;

  @Before
  public void setUp()
  {
    // Saved before any test changes it, so tearDown can restore exactly what the shared logger
    // had.
    m_savedLevel = m_auditLogger.getLevel();
    m_auditLogger.addAppender(m_collector);
  }

  @After
  public void tearDown()
  {
    m_auditLogger.removeAppender(m_collector);
    m_auditLogger.setLevel(m_savedLevel);
  }

  @Test
  public void mapsAuditCodesToLevels()
  {
    assertEquals(Level.FATAL, Audit.getMappedLevel(1001));
    assertEquals(Level.ERROR, Audit.getMappedLevel(1002));
    assertEquals(Level.WARN, Audit.getMappedLevel(1003));
    assertEquals(Level.DEBUG, Audit.getMappedLevel(101));
    assertEquals(Level.TRACE, Audit.getMappedLevel(1010));
    // 4242 is not one of the listed codes, and the test expects it to fall back to DEBUG, the same
    // level as code 101.
    assertEquals(Level.DEBUG, Audit.getMappedLevel(4242));
  }

  @Test
  public void writesOnlyCodesAtOrAboveTheLoggerLevel()
  {
    // At WARN, code 1003 (mapped to WARN) is written and code 101 (mapped to DEBUG) is dropped, so
    // exactly one event reaches the collector.
    m_auditLogger.setLevel(Level.WARN);

    Audit.audit(1003, "test", "shown");
    Audit.audit(101, "test", "hidden");

    assertEquals(1, m_collector.events.size());
    assertEquals("shown", m_collector.events.get(0).getRenderedMessage());
    assertEquals(Level.WARN, m_collector.events.get(0).getLevel());
  }
}
