package css.core.util;

/**
 * Error codes of the CSS core. Codes are negative; the device message files
 * (see {@link css.core.util.popup.PopupProperties}) give the text of the device codes.
 */
public interface CssErrorCodes
{
  /** The message file given to PopupProperties.addMessages was found neither as a file nor as a resource. */
  int MESSAGE_FILE_NOT_FOUND = -65537;

  /** The message file given to PopupProperties.addMessages could not be read or parsed. */
  int MESSAGE_FILE_READ_ERROR = -65538;
}
