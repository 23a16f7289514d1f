package pnm.util;

/**
 * The release version of the running program, taken from the Implementation-Version of the jar
 * manifest. Outside a jar (classes run from folders) there is none and "unknown" is returned, so
 * the About box takes the version from the ConfigView table.
 */
public class ReleaseVersion
{
  public static final String UNKNOWN = "unknown";

  private ReleaseVersion()
  {
  }

  /**
   * @return the release version number, never null; "unknown" when it is not known
   */
  public static String getVersionNumber()
  {
    Package oPackage = ReleaseVersion.class.getPackage();
    // getPackage can return null, and the manifest value can be missing or blank; all of these
    // read as unknown. Surrounding spaces are trimmed.
    String version = (oPackage == null) ? null : oPackage.getImplementationVersion();
    if (version == null || version.trim().length() == 0)
    {
      return UNKNOWN;
    }
    return version.trim();
  }
}
