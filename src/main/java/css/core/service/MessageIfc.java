package css.core.service;

/**
 * A request with named parameters for a protocol request code, and its answer once sent.
 */
public interface MessageIfc
{
	/**
	 * @return the error of the answer (0 on success), or 0 before it was sent
	 */
	int getError();

	/**
	 * @return the protocol request code
	 */
	int getProtocolKey();

	/**
	 * @return the parameter names in the order they were added
	 */
	String[] getParameterNames();

	/**
	 * @return the parameter type names ("String", "Integer", ...) in the same order
	 */
	String[] getParameterTypes();

	/**
	 * @return the parameter values in the same order
	 */
	Object[] getParameterValues();

	/**
	 * Stores the answer of the request.
	 */
	void setResponse(DataObject response);

	/**
	 * @return the answer, or null before the message was sent
	 */
	DataObject getResponse();
}
