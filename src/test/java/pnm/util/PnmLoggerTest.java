/*
 * Checks PnmLogger's TRACE-level enter and exit messages, and that configure and configureAndWatch
 * load log4j XML files from a given path. Each test has an EventCollector attached to this class's
 * logger before it runs and removed after, and a JUnit temporary folder for configuration files.
 */
package pnm.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PnmLoggerTest
{
  private final PnmLogger m_logger = PnmLogger.getPnmLogger(PnmLoggerTest.class);
  private final EventCollector m_collector = new EventCollector();

  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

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
    // At DEBUG, enter and exit, which log at TRACE, must produce no events.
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
    // The arguments are joined with ", " inside parentheses after the method name. Exit shows
    // empty parentheses followed by the return value.
    assertEquals("Enter work(a, 1)", m_collector.events.get(0).getRenderedMessage());
    assertEquals("Exit work() return: 5", m_collector.events.get(1).getRenderedMessage());
    assertEquals(Level.TRACE, m_collector.events.get(1).getLevel());
  }

  @Test
  public void configurationsAreReadFromTheirFolder() throws Exception
  {
    File folder = m_folder.newFolder();
    PnmLogger.configure(configuration(folder, "configured", "ERROR"));
    // Each call gets its own file and logger name, so each assertion shows which call loaded which
    // file.
    PnmLogger.configureAndWatch(configuration(folder, "watched", "INFO"));

    // The levels are read through plain log4j Loggers to see what the XML configured directly.
    assertEquals(Level.ERROR, Logger.getLogger("pnm.util.PnmLoggerTest.configured").getLevel());
    assertEquals(Level.INFO, Logger.getLogger("pnm.util.PnmLoggerTest.watched").getLevel());
  }

  /** @return the path of a log4j configuration in the folder that sets the level of one logger */
  private static String configuration(File folder, String logger, String level) throws Exception
  {
    File file = new File(folder, logger + ".xml");
    // A minimal configuration that only sets the level of one logger under pnm.util.PnmLoggerTest
    // and declares no appenders.
    Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n"
        + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
        + "  <logger name=\"pnm.util.PnmLoggerTest." + logger + "\"><level value=\"" + level + "\"/></logger>\n"
        + "</log4j:configuration>\n").getBytes("UTF-8"));
    return file.getPath();
  }
}
