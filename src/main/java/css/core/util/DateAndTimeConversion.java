package css.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time texts of Unix times (seconds since 1970-01-01 UTC) as devices send them, shown
 * in the default time zone.
 */
public final class DateAndTimeConversion
{
  /** Pattern of the date text, e.g. 03/15/2021. */
  private static final String DATE_PATTERN = "MM/dd/yyyy"; //$NON-NLS-1$

  /** Pattern of the time text, e.g. 14:05:09. */
  private static final String TIME_PATTERN = "HH:mm:ss"; //$NON-NLS-1$

  private DateAndTimeConversion()
  {
  }

  /**
   * @param p_unixSeconds Unix time; a 4-byte device value, read as unsigned
   * @return the date text, MM/dd/yyyy
   */
  public static String getDate(int p_unixSeconds)
  {
    return format(DATE_PATTERN, p_unixSeconds);
  }

  /**
   * @param p_unixSeconds Unix time; a 4-byte device value, read as unsigned
   * @return the time text, HH:mm:ss
   */
  public static String getTime(int p_unixSeconds)
  {
    return format(TIME_PATTERN, p_unixSeconds);
  }

  /**
   * The mask reads the int as unsigned, so -1 becomes 4294967295 s (the year 2106), not 1969.
   * Multiplying by 1000 gives milliseconds, which fit in a long.
   */
  private static String format(String p_pattern, int p_unixSeconds)
  {
    // SimpleDateFormat is not thread safe, so each call makes its own; it uses the default zone.
    long millis = (p_unixSeconds & 0xFFFFFFFFL) * 1000L;
    return new SimpleDateFormat(p_pattern).format(new Date(millis));
  }
}
