package css.core.service;

/**
 * Groups rules on one component: the first rule whose condition holds fires, the others do not.
 */
public class ConditionRule implements RuleIfc
{
	private final Rule[] m_rules;

	public ConditionRule(Rule[] rules)
	{
		// The caller's array is copied, so later changes to it do not reorder the group.
		m_rules = (rules == null) ? new Rule[0] : rules.clone();
	}

	@Override
	public Rule selectRule(SessionIfc session)
	{
		// The first rule whose condition holds wins. Null entries are skipped.
		for (Rule rule : m_rules)
		{
			if (rule != null && rule.condition(session))
			{
				return rule;
			}
		}
		return null;
	}
}
