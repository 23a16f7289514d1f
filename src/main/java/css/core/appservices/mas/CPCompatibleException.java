package css.core.appservices.mas;

import css.core.util.CSSException;

/**
 * Reports the success outcome of MetadataAcquisitionInterface.verifyMetadata(): the device
 * metadata version is compatible with the loaded metadata. Callers catch it as "compatible".
 */
public class CPCompatibleException extends CSSException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message text of the outcome
	 */
	public CPCompatibleException(String message) {
		// The message is passed unchanged to CSSException. This class adds no state of its own.
		super(message);
	}
}
