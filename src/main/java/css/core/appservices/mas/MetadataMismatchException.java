package css.core.appservices.mas;

import css.core.util.CSSException;

/**
 * Thrown when the loaded metadata does not belong to the connected device, or when its release
 * version differs from the device's. The message is a translation key.
 */
public class MetadataMismatchException extends CSSException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param flag passed on to CSSException
	 * @param message translation key of the message
	 */
	public MetadataMismatchException(boolean flag, String message) {
		// Both constructors only forward their arguments to CSSException, which decides how the
		// flag is used.
		super(flag, message);
	}

	/**
	 * @param message translation key of the message
	 */
	public MetadataMismatchException(String message) {
		super(message);
	}
}
