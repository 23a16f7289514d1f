package css.core.appservices.mas;

import css.core.util.CSSException;

/**
 * Thrown when the connected device carries a newer metadata version than the loaded one, so the
 * metadata must be acquired again. The message is a translation key.
 */
public class MetadataUpgradeRequiredException extends CSSException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message translation key of the message
	 */
	public MetadataUpgradeRequiredException(String message) {
		// Only a message constructor exists, so the CSSException flag cannot be set for this
		// exception.
		super(message);
	}
}
