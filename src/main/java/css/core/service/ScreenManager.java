package css.core.service;

import css.core.util.CssLogger;

/**
 * Program-wide state of the rule-table screens. While the screens are suspended, their
 * components' listener rows do not fire (the "INI" and "X" rows still run).
 */
public final class ScreenManager
{
	private static final CssLogger LOG = CssLogger.getCssLogger(ScreenManager.class);

	/**
	 * volatile, so a change made on one thread is seen by isSuspended on other threads without
	 * locking.
	 */
	private static volatile boolean c_suspended = false;

	private ScreenManager()
	{
	}

	/**
	 * @param suspended
	 *          true to suspend the screens' component rows, false to resume them
	 */
	public static void suspend(boolean suspended)
	{
		LOG.info("suspend - " + suspended);
		c_suspended = suspended;
	}

	/**
	 * @return true while the screens are suspended
	 */
	public static boolean isSuspended()
	{
		return c_suspended;
	}
}
