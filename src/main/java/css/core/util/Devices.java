package css.core.util;

import java.util.Locale;

/**
 * Device ids. Each constant is named as the device reports its name over SNMP, so
 * {@code Devices.valueOf(deviceName)} maps a known name to its id.
 */
public enum Devices
{
  /** Trunking comparator. */
  CM_TRUNKING,
  /** Conventional comparator. */
  CM_CONVENTIONAL,
  /** GRV8000 comparator. */
  GRV8000,
  /** VPM. */
  VPM,
  /** Device not known. */
  UNKNOWN;

  /** Marker of GSLC2 applications in a device name or in "device On hardware". */
  private static final String GSLC2 = "GSLC2"; //$NON-NLS-1$

  /** Prefix of the names of ISC platforms. */
  private static final String ISC = "ISC"; //$NON-NLS-1$

  /**
   * Tells whether the application named is a GSLC2 application.
   *
   * @param p_deviceAndHwType a device name, "device On hardware" or "UNKNOWN"
   * @return true when the device part names a GSLC2 application
   */
  public static boolean isGSLC2Application(String p_deviceAndHwType)
  {
    if (null == p_deviceAndHwType)
    {
      return false;
    }
    // Splits at the first " On " only, and the match is case-sensitive. "GSLC2 On ISC" gives
    // "GSLC2"; a text without " On " is kept whole, so "UNKNOWN" gives false.
    String device = p_deviceAndHwType.split(" On ", 2)[0].trim(); //$NON-NLS-1$
    // Locale.ROOT keeps the upper-casing independent of the default locale.
    return device.toUpperCase(Locale.ROOT).startsWith(GSLC2);
  }

  /**
   * Tells whether a device name or hardware type names an ISC platform.
   *
   * @param p_name device name or hardware type
   * @return true for names starting with "ISC" (any case)
   */
  public static boolean isIscPlatform(String p_name)
  {
    // Leading blanks are trimmed, so " isc-1" counts.
    return null != p_name && p_name.trim().toUpperCase(Locale.ROOT).startsWith(ISC);
  }
}
