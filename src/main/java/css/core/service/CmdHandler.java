package css.core.service;

import css.core.util.CssLogger;

/**
 * Runs the commands of a {@link CmdHandlerRules} table through a protocol multiplexer: a command
 * key gives the request code and the field names and types, the caller gives the values.
 * <p>
 * A handler is also a real-time data pipe: when a command registers it (field
 * "realTimeDataPipe" without a value), the device's notifications reach it, and its
 * {@link NotificationListener} is told which read commands (request code 1006) name a reported
 * object.
 */
public class CmdHandler implements ProtocolMultiplexer.RealTimeDataPipe
{
	private static final CssLogger LOG = CssLogger.getCssLogger(CmdHandler.class);

	/**
	 * Told about the commands whose objects a notification reports.
	 */
	public interface NotificationListener
	{
		/**
		 * Called on a protocol thread, once per read command naming a reported object.
		 *
		 * @param key
		 *          the command key
		 */
		void notificationReceived(int key);
	}

	private final CmdHandlerRules m_rules;

	private final String m_name;

	private final ProtocolMultiplexer m_multiplexer;

	private volatile NotificationListener m_notificationListener = null;

	/**
	 * @param rules
	 *          the command table
	 * @param name
	 *          a name for the logs
	 * @param multiplexer
	 *          the multiplexer running the requests
	 */
	public CmdHandler(CmdHandlerRules rules, String name, ProtocolMultiplexer multiplexer)
	{
		// m_rules is never null; a null table is replaced by new CmdHandlerRules(null).
		m_rules = (rules == null) ? new CmdHandlerRules(null) : rules;
		m_name = name;
		m_multiplexer = multiplexer;
	}

	/**
	 * Runs the command of the key synchronously.
	 *
	 * @param key
	 *          the command key
	 * @param params
	 *          the values of the command's fields in their order (fewer values leave the rest null)
	 * @return the answer, never null; a key without a row gives
	 *         {@link ProtocolMultiplexer#ERROR_UNKNOWN_REQUEST}
	 */
	public DataObject processSyncRequest(int key, Object... params)
	{
		LOG.enter("processSyncRequest", m_name, new Integer(key));
		DataObject result;
		// A missing multiplexer answers like an unknown key, with ERROR_UNKNOWN_REQUEST.
		if (!m_rules.hasRule(key) || m_multiplexer == null)
		{
			LOG.warn("processSyncRequest - " + m_name + ": no command for key " + key);
			result = new DataObject(ProtocolMultiplexer.ERROR_UNKNOWN_REQUEST, "No command for key " + key);
		}
		else
		{
			int requestCode = m_rules.getRequestCode(key);
			String[] names = m_rules.getNames(key);
			String[] types = m_rules.getTypes(key);
			Object[] values = null;
			if (names != null)
			{
				// Sized by the table, not by params: extra params are dropped and missing ones
				// stay null. For example, three names and one param give [p0, null, null].
				values = new Object[names.length];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = (params != null && i < params.length) ? params[i] : null;
					// A realTimeDataPipe field left null is filled with this handler, which
					// registers it as the pipe; a caller may still pass another pipe explicitly.
					if (values[i] == null && ServiceProtocolMultiplexer.REAL_TIME_DATA_PIPE.equals(names[i]))
					{
						values[i] = this;
					}
				}
			}
			else if (requestCode == ServiceProtocolMultiplexer.DEREGISTER_REAL_TIME_PIPE)
			{
				// Deregistration removes this handler's pipe only.
				names = new String[] { ServiceProtocolMultiplexer.REAL_TIME_DATA_PIPE };
				types = new String[] { "Object" };
				values = new Object[] { this };
			}
			try
			{
				result = m_multiplexer.request(requestCode, names, types, values);
			}
			catch (RuntimeException e)
			{
				LOG.error("processSyncRequest - " + m_name + ": request " + requestCode + " failed", e);
				result = null;
			}
			if (result == null)
			{
				result = new DataObject(ProtocolMultiplexer.ERROR_COMMUNICATION, "No answer to request " + requestCode);
			}
		}
		LOG.exit("processSyncRequest", result);
		return result;
	}

	/**
	 * @param listener
	 *          told about the commands a notification concerns, or null
	 */
	public void setNotificationListener(NotificationListener listener)
	{
		m_notificationListener = listener;
	}

	/**
	 * Tells the notification listener about every read command (request code 1006) naming one of
	 * the reported objects, in table order.
	 */
	@Override
	public void realTimeDataReceived(String[] names, Object[] values)
	{
		// The volatile field is read once, so a concurrent setNotificationListener cannot change
		// the listener in the middle of the loop.
		NotificationListener listener = m_notificationListener;
		// The keys are looked up and logged even when no listener is set.
		int[] keys = m_rules.findKeysNaming(ServiceProtocolMultiplexer.READ_OBJECTS, names);
		LOG.debug("realTimeDataReceived - " + m_name + ": " + keys.length + " commands concerned");
		if (listener == null)
		{
			return;
		}
		for (int key : keys)
		{
			try
			{
				listener.notificationReceived(key);
			}
			catch (RuntimeException e)
			{
				LOG.error("realTimeDataReceived - listener failed for key " + key, e);
			}
		}
	}

	/**
	 * @return the command table
	 */
	public CmdHandlerRules getRules()
	{
		return m_rules;
	}

	/**
	 * @return the multiplexer running the requests
	 */
	public ProtocolMultiplexer getProtocolMultiplexer()
	{
		return m_multiplexer;
	}

	/**
	 * @return the handler's name
	 */
	public String getName()
	{
		return m_name;
	}

	@Override
	public String toString()
	{
		return "CmdHandler[" + m_name + "]";
	}
}
