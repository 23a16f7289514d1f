package css.core.service;

/**
 * The session a screen's rules send their messages through.
 */
public interface SessionIfc
{
	/**
	 * Sends the message synchronously (not on the event thread) and stores the answer in it.
	 *
	 * @return the error of the answer, 0 on success
	 */
	int send(MessageIfc message);
}
