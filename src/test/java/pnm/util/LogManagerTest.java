/*
 * Exercises LogManager's detailed-logging switch against a real work folder. Switching to the on
 * configuration writes a debug log named after the session temp folder. Switching off zips that
 * log into the logs folder and notifies observers with STARTED_ZIPPING and then FINISHED_ZIPPING.
 * safeClose zips on a thread of its own, and an empty log is deleted with only NO_ZIPPING sent.
 * Tests find a new zip by comparing folder listings taken before and after, and most begin with
 * switchOff so each starts with detailed logging off, whatever an earlier test left behind.
 */
package pnm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;
import pnm.util.path.PathConstants;

public class LogManagerTest
{
  /**
   * Regex for css_log_ followed by a four-digit year, two-digit date and time fields, and
   * three-digit milliseconds, ending in .zip.
   */
  private static final String ZIP_NAME = "css_log_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_\\d{3}\\.zip";

  @BeforeClass
  public static void useTemporaryWorkFolder() throws Exception
  {
    // A temporary home is used only when none is given, so a run that already sets css.home keeps
    // its own folder.
    if (null == System.getProperty("css.home"))
    {
      System.setProperty("css.home", Files.createTempDirectory("css_home").toString());
    }
    PathConstants.installLoggingConfigurations();
    PnmDialog.setBatchMode();
  }

  @Test
  public void switchingOnWritesTheDebugLog() throws Exception
  {
    switchOff();
    LogManager.getInstance().switchLog(LogManager.LOGGING_ON_CONFIG);
    PnmLogger.getPnmLogger(LogManagerTest.class).info("marker-on");

    // The log is read straight after the info call, so this relies on the appender having written
    // the line by then.
    String log = new String(Files.readAllBytes(debugLog().toPath()), "UTF-8");
    assertTrue(log.contains("marker-on"));
    switchOff();
  }

  @Test
  public void switchingOffZipsTheDebugLogAndNotifies() throws Exception
  {
    switchOff();
    LogManager.getInstance().switchLog(LogManager.LOGGING_ON_CONFIG);
    PnmLogger.getPnmLogger(LogManagerTest.class).info("marker-zip");
    // The listing is taken after logging but before switching off, so the comparison below sees
    // only the zip this switch makes.
    List<String> zipsBefore = zips();

    List<Object> messages = switchOff();

    // The order is checked as well as the content: STARTED_ZIPPING must arrive before
    // FINISHED_ZIPPING.
    assertEquals(Arrays.asList((Object)LogManager.STARTED_ZIPPING, LogManager.FINISHED_ZIPPING), messages);
    List<String> newZips = zips();
    newZips.removeAll(zipsBefore);
    assertEquals(1, newZips.size());
    assertTrue(newZips.get(0).matches(ZIP_NAME));
    String zip = PathConstants.CSS_LOGS_CHAIN.toString() + File.separator + newZips.get(0);
    // The zip must hold an entry with the same file name as the session's debug log.
    assertTrue(PnmZip.containsEntry(zip, debugLog().getName(), false));
  }

  @Test
  public void closingWithDetailedLoggingOnZipsTheDebugLog() throws Exception
  {
    switchOff();
    LogManager.getInstance().switchLog(LogManager.LOGGING_ON_CONFIG);
    PnmLogger.getPnmLogger(LogManagerTest.class).info("marker-close");
    List<String> zipsBefore = zips();

    // No observer is registered here, so the new zip is found by polling the folder instead.
    LogManager.getInstance().safeClose();

    // the zip is written on a thread of its own
    List<String> newZips = zips();
    // Polls every 50 ms for up to ten seconds and stops at the first change in the number of zips.
    // If the loop times out, the size check below fails with zero new zips.
    for (long end = System.currentTimeMillis() + 10000; newZips.size() == zipsBefore.size()
        && System.currentTimeMillis() < end; newZips = zips())
    {
      Thread.sleep(50);
    }
    newZips.removeAll(zipsBefore);
    assertEquals(1, newZips.size());
    assertTrue(newZips.get(0).matches(ZIP_NAME));
    // Cleared by hand so the next test's switchOff treats logging as off and does not wait for a
    // FINISHED_ZIPPING.
    LogManager.c_bDebugOn = false;
  }

  @Test
  public void anEmptyDebugLogIsDeletedWithoutAZip() throws Exception
  {
    switchOff();
    // Creates the debug log, or truncates an existing one, to zero bytes.
    new FileOutputStream(debugLog()).close();
    List<String> zipsBefore = zips();
    final List<Object> logManagerMessages = new ArrayList<Object>();
    Observer oObserver = new Observer()
    {
      public void update(Observable p_observable, Object p_message)
      {
        logManagerMessages.add(p_message);
      }
    };
    LogManager.getInstance().getLogManagerObservable().addObserver(oObserver);
    // The flag is set directly so switchOff takes its on-to-off path, without the on configuration
    // ever writing to the empty log.
    LogManager.c_bDebugOn = true;

    switchOff();
    LogManager.getInstance().getLogManagerObservable().deleteObserver(oObserver);

    assertFalse(debugLog().exists());
    assertEquals(zipsBefore, zips());
    // The observer must have received exactly one message, NO_ZIPPING.
    assertArrayEquals(new Object[] {LogManager.LogManagerObservable.NO_ZIPPING}, logManagerMessages.toArray());
  }

  @Test
  public void workingConfigurationsCarryTheSessionFileNames() throws Exception
  {
    // The session name is css_ plus the temp folder name. Both working configurations must use it
    // in their file names in place of the plain css_log.xml and css_cpm_log.csv.
    String session = "css_" + PathConstants.CSS_TEMPDIR_NAME.toString();
    String on = new String(Files.readAllBytes(new File(LogManager.LOGGING_ON_CONFIG).toPath()), "UTF-8");
    String off = new String(Files.readAllBytes(new File(LogManager.LOGGING_OFF_CONFIG).toPath()), "UTF-8");

    assertTrue(on.contains(session + "_log.xml"));
    assertTrue(on.contains(session + "_cpm_log.csv"));
    assertFalse(on.contains("/css_log.xml"));
    assertTrue(off.contains(session + "_cpm_log.csv"));
    assertFalse(off.contains("/css_cpm_log.csv"));
  }

  /**
   * The session's debug log in the logs folder: the same name the on configuration is expected to
   * carry.
   */
  private static File debugLog()
  {
    return new File(PathConstants.CSS_LOGS_CHAIN.toString(),
                    "css_" + PathConstants.CSS_TEMPDIR_NAME.toString() + "_log.xml");
  }

  private static List<String> zips()
  {
    List<String> names = new ArrayList<String>();
    // Keeps bare file names, not paths, so removeAll in the tests compares names only.
    for (String name : new File(PathConstants.CSS_LOGS_CHAIN.toString()).list())
    {
      if (name.endsWith(".zip"))
      {
        names.add(name);
      }
    }
    return names;
  }

  /**
   * Switches detailed logging off and, when it was on, waits for the zip to finish.
   *
   * @return the messages LogManager's observers received meanwhile
   */
  private static List<Object> switchOff() throws InterruptedException
  {
    final List<Object> messages = new ArrayList<Object>();
    // Released only when FINISHED_ZIPPING arrives, which lets the caller block until the zip is
    // written.
    final CountDownLatch finished = new CountDownLatch(1);
    Observer oObserver = new Observer()
    {
      public void update(Observable p_observable, Object p_message)
      {
        messages.add(p_message);
        if (LogManager.FINISHED_ZIPPING.equals(p_message))
        {
          finished.countDown();
        }
      }
    };
    LogManager oLogManager = LogManager.getInstance();
    // Read before switching, because only a switch from on produces a zip. Waiting after a switch
    // from off would just time out.
    boolean bWasOn = LogManager.c_bDebugOn;
    oLogManager.addLogManagerObserver(oObserver);
    oLogManager.switchLog(LogManager.LOGGING_OFF_CONFIG);
    if (bWasOn)
    {
      assertTrue(finished.await(10, TimeUnit.SECONDS));
    }
    // Removed so this observer does not collect the messages of later switches.
    oLogManager.deleteObserver(oObserver);
    return messages;
  }
}
