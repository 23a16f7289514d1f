package css.core.service;

/**
 * A rule bound to a component with {@link SessionManager#addRule}: when the component acts, the
 * rule picks the {@link Rule} that fires, if any.
 */
public interface RuleIfc
{
	/**
	 * Called on the event thread when the component acts.
	 *
	 * @param session
	 *          the session of the screen
	 * @return the rule to run, or null when none fires
	 */
	Rule selectRule(SessionIfc session);
}
