/*
 * Checks the date text (month/day/year) and the 24-hour time text of a count of seconds since the
 * Unix epoch, with the default zone set to UTC before each test and put back after it.
 */
package css.core.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Date and time texts of Unix times, in UTC for the test.
 */
public class DateAndTimeConversionTest
{
  private TimeZone m_zone;

  @Before
  public void utc()
  {
    m_zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  @After
  public void restore()
  {
    TimeZone.setDefault(m_zone);
  }

  @Test
  public void textOfUnixTime()
  {
    assertEquals("03/15/2021", DateAndTimeConversion.getDate(1615817109));
    assertEquals("14:05:09", DateAndTimeConversion.getTime(1615817109));
  }

  @Test
  public void fourByteValueIsUnsigned()
  {
    // -1 read as an unsigned four-byte value is 4294967295 seconds, the largest such time.
    assertEquals("02/07/2106", DateAndTimeConversion.getDate(-1));
    assertEquals("06:28:15", DateAndTimeConversion.getTime(-1));
  }
}
