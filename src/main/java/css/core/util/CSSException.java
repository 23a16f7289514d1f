package css.core.util;

/**
 * Checked exception of the CSS core. Its message is mostly a translation key (for example
 * "unable_to_save_archive_file"), sometimes plain text.
 * <p>
 * The flags of the longer constructors mark the failure as severe and as one to report to the
 * user; no caller reads them back, so only the message is kept.
 */
public class CSSException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * @param p_message translation key or text
   */
  public CSSException(String p_message)
  {
    super(p_message);
  }

  /**
   * @param p_severe true when the requested operation cannot go on
   * @param p_message translation key or text
   */
  public CSSException(boolean p_severe, String p_message)
  {
    // The severity flag is accepted and not stored; only the message reaches Exception.
    super(p_message);
  }

  /**
   * @param p_severe true when the requested operation cannot go on
   * @param p_reportToUser true when the failure should be reported to the user
   * @param p_message translation key or text
   */
  public CSSException(boolean p_severe, boolean p_reportToUser, String p_message)
  {
    // Both flags are dropped here as well, so the message is the only thing a catcher can read.
    super(p_message);
  }
}
