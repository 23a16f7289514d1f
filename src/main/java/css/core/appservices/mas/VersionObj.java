/*
 * Parses version strings such as "R5.1.2" or "1.5.2" into an optional R prefix and three numbers,
 * and orders them by derived release and core numbers rather than by the raw fields. VersionData
 * does the parsing and comparing and reads the outer string for its text form. Static helpers
 * check a string's format and map a metadata version to a release label through an ordered table
 * of regular expressions.
 */
package css.core.appservices.mas;

import css.core.util.CSSException;
import css.core.util.CssConstants;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class used to represent version object, can be used for storing and comparing
 * versions.
 */
public class VersionObj implements CssConstants {
  private String versionString;
  private VersionData versiondata;

  // Maps metadata version patterns to release versions; the first matching pattern wins
  private static LinkedHashMap<String, String> versionsMap = new LinkedHashMap<String, String>();
  /**
   * Callers use find(), so the pattern may sit anywhere inside a longer string; group 1 is "R" or
   * the empty string.
   */
  public static final Pattern VERSION_PATTERN = Pattern.compile("(R?)(\\d+)\\.(\\d+)\\.(\\d+)");

  static {
    // Entries are tried in insertion order and the first match wins. For example, "5.31.2" matches
    // the dotted form of the third key and maps to "A7.18".
    versionsMap.put("\\d+\\.33\\..*|[DR]033\\..*", "19.2");
    versionsMap.put("\\d+\\.32\\..*|[DR]032\\..*", "19.1");
    versionsMap.put("\\d+\\.31\\..*|[DR]031\\..*", "A7.18");
    versionsMap.put("\\d+\\.30\\..*|[DR]030\\..*", "A7.17.2");
    versionsMap.put("\\d+\\.29\\..*|[DR]029\\..*", "A7.17.1");
    versionsMap.put("\\d+\\.28\\..*|[DR]028\\..*", "A7.17");
    versionsMap.put("\\d+\\.27\\..*|[DR]027\\..*", "A7.16");
    versionsMap.put("\\d+\\.26\\..*|[DR]026\\..*", "A7.15");
    versionsMap.put("\\d+\\.25\\..*|[DR]025\\..*", "A7.14");
    versionsMap.put("\\d+\\.24\\..*|[DR]024\\..*", "A7.13");
	versionsMap.put("\\d+\\.22\\..*|[DR]022\\..*", "A7.13");
  }

  /**
   * Throws CSSException when the string holds no match of VERSION_PATTERN.
   */
  public VersionObj(final String versionString) throws CSSException {
    this.versionString = versionString;
    this.versiondata = new VersionData(versionString);
  }

  public VersionData getVersionData() {
    return versiondata;
  }

  /**
   * These getters report the derived release and core numbers, not the raw major and minor fields.
   */
  public String getMajorVersion() {
    return Integer.toString(getVersionData().getReleaseVersion());
  }

  public String getMinorVersion() {
    return Integer.toString(getVersionData().getCoreVersion());
  }

  public String getPatchVersion() {
    return Integer.toString(getVersionData().getPatch());
  }

  @Override
  public String toString() {
    return versionString;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    if ((o instanceof VersionObj) == false) {
      return false;
    }

    final VersionObj versionObj = (VersionObj) o;

    return getVersionData().equals(versionObj.getVersionData());
  }

  @Override
  public int hashCode() {
    return getVersionData().hashCode();
  }

  /**
   * True only when compareTo returns a positive value. For example, "1.31.0" against "1.30.5"
   * compares release numbers 31 and 30, so the result is true.
   */
  public boolean isGreaterThan(final String newVersionString)
      throws CSSException {
    final VersionObj o = new VersionObj(newVersionString);
    return this.versiondata.compareTo(o.getVersionData()) > 0 ? true : false;
  }

  /**
   * Only the core numbers are compared. "2.31.0" has core 2, because without the R prefix the core
   * is the major field.
   */
  public boolean isCoreGreaterThan(final String newVersionString)
      throws CSSException {
    final VersionObj o = new VersionObj(newVersionString);
    if (this.versiondata.getCoreVersion() > o.getVersionData().getCoreVersion()) {
      return true;
    }
    return false;
  }


  /**
   * An inner class rather than a static one, so that toString can return the enclosing object's
   * original string.
   */
  public final class VersionData implements Comparable<VersionData> {
    private String prefix;

    private int major;
    private int minor;
    private int patch;

    private VersionData(final String versionString)
        throws CSSException {
      // After this check, find() below always succeeds, so every field is set.
      if (!isProperVersion(versionString)) {
        throw new CSSException(true, "Invalid version string: "
            + versionString);
      }

      Matcher matcher = VERSION_PATTERN.matcher(versionString);

      if (matcher.find()) {
        prefix = matcher.group(1);
        major = Integer.parseInt(matcher.group(2));
        minor = Integer.parseInt(matcher.group(3));
        patch = Integer.parseInt(matcher.group(4));
      }
    }

    public int getMajor() {
      return major;
    }

    public int getMinor() {
      return minor;
    }

    public int getPatch() {
      return patch;
    }
    
    public String getPrefix() {
      return prefix;
    }

    /**
     * Without the R prefix and with a nonzero minor field, the minor field is the release. So
     * "2.31.0" gives 31, while "R5.22.1" gives 5.
     */
    public int getReleaseVersion() {
      if (!"R".equals(getPrefix()) && getMinor() != 0)
    	  return getMinor();
      else 
    	  return getMajor();
    }

	/**
	 * With the R prefix and a positive minor field, the minor field is the core. So "R5.22.1"
	 * gives 22, while "2.31.0" gives 2.
	 */
	private int getCoreVersion() {
		if ("R".equals(getPrefix()) && getMinor() > 0)
			return getMinor();
		else
			return getMajor();
	}

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + major;
      result = prime * result + minor;
      result = prime * result + patch;
      result = prime * result + (prefix == null ? 0 : prefix.hashCode());
      return result;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if ((obj instanceof VersionData) == false) {
        return false;
      }

      final VersionData p = (VersionData) obj;

      // Compares all four raw fields. After parsing, the prefix is never null.
      if (p.getPrefix().equals(this.getPrefix()) && p.getMajor() == this.getMajor() &&
              p.getMinor() == this.getMinor() && p.getPatch() == this.getPatch()) {
        return true;
      }

      return false;
    }

    @Override
    public int compareTo(final VersionData p) {
      // Orders by release, then core, then prefix, then patch. For example, "R5.1.2" (release 5,
      // core 1) against "1.5.2" (release 5, core 1) ties on both numbers, and the R prefix ranks
      // lower, giving -1.
      int result = -1;
      if (this.getReleaseVersion() > p.getReleaseVersion()) {
        result = 1;
      } else if (this.getReleaseVersion() == p.getReleaseVersion()) {
	     if (this.getCoreVersion() < p.getCoreVersion()) {
		    result = -1;
	     } else {
		    // Once this side's core is at least the other's, a nonzero core beats a zero core
		    // outright.
		    if (this.getCoreVersion() != 0 && p.getCoreVersion() == 0) {
			   return 1;
		    }

		    if (this.getCoreVersion() > p.getCoreVersion()) {
		      result = 1;
		    } else if (this.getCoreVersion() == p.getCoreVersion()) {
          if ((this.getPrefix().equals("R") && p.getPrefix().equals(""))) {
            result = -1;
          } else if ((this.getPrefix().equals("") && p.getPrefix().equals("R"))) {
            result = 1;
          } else if ((this.getPrefix().equals(p.getPrefix()))) {
		        if (this.getPatch() > p.getPatch()) {
		          result = 1;
		        } else if (this.getPatch() == p.getPatch()) {
		          result = 0;
		        } else if (this.getPatch() < p.getPatch()) {
		          result = -1;
		        }
          }
		    }
      }
	  }
      return result;
    }

    @Override
    public String toString() {
      return versionString;
    }
  }

  /**
   * Returns "N/A" for null input or when no pattern matches the whole string.
   */
  public static String metadata2releaseVersion(String metadataVersion) {
    String releaseVersion = "N/A";
    if (null != metadataVersion) {
      for (Map.Entry<String, String> entry : versionsMap.entrySet()) {
        if (metadataVersion.matches(entry.getKey())) {
          releaseVersion = entry.getValue();
          break;
        }
      }
    }
    return releaseVersion;
  }

  /**
   * Null gives false, and any partial match of the pattern counts as valid.
   */
  public static boolean isProperVersion(String version) {
    if (version != null) {
      return VERSION_PATTERN.matcher(version).find();
    }
    return false;
  }
}
