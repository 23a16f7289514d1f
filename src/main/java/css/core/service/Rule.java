package css.core.service;

/**
 * A request a screen sends by itself: when its {@link #condition} holds (on the event thread), the
 * message of {@link #getMessage} is sent off the event thread, and {@link #update} gets the answer
 * back on the event thread ({@code msg.getError()} is 0 on success).
 */
public abstract class Rule implements RuleIfc
{
	/**
	 * @return true when the rule fires
	 */
	public abstract boolean condition(SessionIfc session);

	/**
	 * @return the message to send, or null to send nothing
	 */
	public abstract MessageIfc getMessage(SessionIfc session);

	/**
	 * Called with the answered message.
	 *
	 * @param iRule
	 *          the position of the rule's group in the array given to addRule
	 * @return true when the update was handled
	 */
	public abstract boolean update(SessionIfc session, int iRule, MessageIfc msg);

	@Override
	public Rule selectRule(SessionIfc session)
	{
		// A single rule is its own group and selects itself when its condition holds.
		return condition(session) ? this : null;
	}
}
