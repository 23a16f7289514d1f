package css.core.service;

import css.core.util.CssLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Runs the listener and updater rule tables of a screen against its {@link CmdHandler}.
 * <p>
 * Listener rows {String id, Integer key, Boolean dependency, String condition method, String
 * values method, Boolean stop}: the id is "INI" (start), "X" (closing) or the name of a public
 * component field of the screen (its action fires the rows). When an id fires, its rows are
 * evaluated in table order on the event thread: a row fires when it has no condition method, or
 * when the method's result equals the dependency (TRUE when the dependency is null); the values
 * method of a firing row gives the command values. The commands then run in order on the screen's
 * worker thread (a key without command row sends nothing). A row with stop TRUE that did not fire
 * or whose request failed stops the rows after it.
 * <p>
 * Updater rows {Integer key, String method or "field.method", String[] dependency}: on the event
 * thread, "-1" calls method(int error, one value per command field typed per the command row), "-2"
 * calls method(int error). A failed request goes to the key 0 row, handleError(int, String), when
 * the table has one, otherwise to the key's own row with the error code (and null values).
 * Notifications reaching the handler re-read the command of the key and call its updater row.
 */
public class SessionManager implements SessionIfc, CmdHandler.NotificationListener
{
	private static final CssLogger LOG = CssLogger.getCssLogger(SessionManager.class);

	/** Listener id of the rows run when the screen starts or shows again. */
	public static final String INIT_LISTENER = "INI";

	/** Listener id of the rows run when the screen closes. */
	public static final String CLOSE_LISTENER = "X";

	/** Updater dependency: error code and the command values. */
	public static final String UPDATE_WITH_VALUES = "-1";

	/** Updater dependency: error code only. */
	public static final String UPDATE_ERROR_ONLY = "-2";

	/** Key of the error updater row. */
	public static final int ERROR_KEY = 0;

	/** One listener row. */
	private static final class ListenerRow
	{
		String m_id;
		int m_key;
		Boolean m_dependency;
		String m_conditionMethod;
		String m_valuesMethod;
		boolean m_stop;
	}

	/** One updater row. */
	private static final class UpdaterRow
	{
		int m_key;
		String m_method;
		String m_dependency;
	}

	/** A listener row prepared on the event thread. */
	private static final class PlannedRow
	{
		final ListenerRow m_row;
		final Object[] m_values;

		PlannedRow(ListenerRow row, Object[] values)
		{
			m_row = row;
			m_values = values;
		}
	}

	private final CmdHandler m_handler;

	private final Object m_screen;

	private final List<ListenerRow> m_listenerRows = new ArrayList<ListenerRow>();

	private final List<UpdaterRow> m_updaterRows = new ArrayList<UpdaterRow>();

	private final ExecutorService m_worker;

	/**
	 * @param handler
	 *          runs the commands
	 * @param screen
	 *          the object whose methods and public fields the rows name
	 * @param listenerRules
	 *          the listener rows, or null
	 * @param updaterRules
	 *          the updater rows, or null
	 */
	public SessionManager(CmdHandler handler, Object screen, Object[][] listenerRules, Object[][] updaterRules)
	{
		m_handler = handler;
		m_screen = screen;
		parseListenerRows(listenerRules);
		parseUpdaterRows(updaterRules);
		final String threadName = "css-screen-" + ((handler == null) ? "" : handler.getName());
		// One worker thread runs all requests of the screen one at a time, in the order they were
		// queued. It is a daemon so it does not keep the JVM alive.
		m_worker = Executors.newSingleThreadExecutor(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, threadName);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	private void parseListenerRows(Object[][] table)
	{
		for (int i = 0; table != null && i < table.length; i++)
		{
			Object[] cells = table[i];
			// A malformed row is logged and skipped, and the rest of the table is still read.
			// Cells past the end of a short row count as null, or as false for stop.
			if (cells == null || cells.length < 2 || !(cells[0] instanceof String) || !(cells[1] instanceof Integer))
			{
				LOG.error("SessionManager - listener row " + i + " is malformed and left out");
				continue;
			}
			ListenerRow row = new ListenerRow();
			row.m_id = (String) cells[0];
			row.m_key = ((Integer) cells[1]).intValue();
			row.m_dependency = (cells.length > 2 && cells[2] instanceof Boolean) ? (Boolean) cells[2] : null;
			row.m_conditionMethod = (cells.length > 3 && cells[3] instanceof String) ? (String) cells[3] : null;
			row.m_valuesMethod = (cells.length > 4 && cells[4] instanceof String) ? (String) cells[4] : null;
			row.m_stop = (cells.length > 5) && Boolean.TRUE.equals(cells[5]);
			m_listenerRows.add(row);
		}
	}

	private void parseUpdaterRows(Object[][] table)
	{
		for (int i = 0; table != null && i < table.length; i++)
		{
			Object[] cells = table[i];
			if (cells == null || cells.length < 2 || !(cells[0] instanceof Integer) || !(cells[1] instanceof String))
			{
				LOG.error("SessionManager - updater row " + i + " is malformed and left out");
				continue;
			}
			UpdaterRow row = new UpdaterRow();
			row.m_key = ((Integer) cells[0]).intValue();
			row.m_method = (String) cells[1];
			String[] dependency = (cells.length > 2 && cells[2] instanceof String[]) ? (String[]) cells[2] : null;
			// Only the first dependency entry is kept. An empty or missing array leaves the row
			// with the int-only or error-handler call.
			row.m_dependency = (dependency != null && dependency.length > 0) ? dependency[0] : null;
			m_updaterRows.add(row);
		}
	}

	/**
	 * Binds the component rows to their components (the public fields of the screen they name,
	 * through addActionListener) and makes this manager the handler's notification listener.
	 */
	public void bindListeners()
	{
		LOG.enter("bindListeners");
		if (m_handler != null)
		{
			m_handler.setNotificationListener(this);
		}
		Set<String> ids = new LinkedHashSet<String>();
		for (ListenerRow row : m_listenerRows)
		{
			if (!INIT_LISTENER.equals(row.m_id) && !CLOSE_LISTENER.equals(row.m_id))
			{
				ids.add(row.m_id);
			}
		}
		// The set holds each component id once, so a component gets one listener even when several
		// rows name it. Its handler then walks all rows of that id.
		for (final String id : ids)
		{
			Object component = getFieldValue(m_screen, id);
			boolean bound = addActionListener(component, new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// While screens are suspended, component actions are dropped, not queued.
					if (ScreenManager.isSuspended())
					{
						LOG.info("actionPerformed - screens are suspended, " + id + " ignored");
						return;
					}
					fireListener(id);
				}
			});
			if (!bound)
			{
				LOG.warn("bindListeners - " + id + " is not a component with action listeners");
			}
		}
		LOG.exit("bindListeners");
	}

	/**
	 * Binds rules to a component: each time it acts, every rule group picks its rule (on the event
	 * thread), the rule's message is sent off the event thread, and the rule's update gets the
	 * answer on the event thread. After a successful rule the "INI" rows run again, so the screen
	 * shows the new state.
	 *
	 * @param component
	 *          an object with addActionListener (a button)
	 * @param rules
	 *          the rule groups
	 */
	public void addRule(Object component, final RuleIfc[] rules)
	{
		boolean bound = addActionListener(component, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				runRules(rules);
			}
		});
		if (!bound)
		{
			LOG.warn("addRule - " + component + " is not a component with action listeners");
		}
	}

	private void runRules(RuleIfc[] rules)
	{
		for (int i = 0; rules != null && i < rules.length; i++)
		{
			final Rule rule = (rules[i] == null) ? null : rules[i].selectRule(this);
			final MessageIfc message = (rule == null) ? null : rule.getMessage(this);
			// A group with no rule or no message is skipped. The other groups still run.
			if (message == null)
			{
				continue;
			}
			// The updater gets the group's position in the array, not a key.
			final int index = i;
			m_worker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					send(message);
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								rule.update(SessionManager.this, index, message);
							}
							catch (RuntimeException e)
							{
								LOG.error("runRules - update failed", e);
							}
							// "INI" is re-run only after a successful request. The update has
							// already run even when it threw.
							if (message.getError() == 0)
							{
								fireListener(INIT_LISTENER);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Fires the rows of a listener id: "INI", "X" or a component field name. Called off the event
	 * thread, it moves to the event thread first.
	 */
	public void fireListener(final String listenerId)
	{
		// Called off the event thread, this returns at once, before any row is evaluated.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					fireListener(listenerId);
				}
			});
			return;
		}
		LOG.enter("fireListener", listenerId);
		// Condition and values methods run here on the event thread, because they read the screen.
		// Only the requests go to the worker, so the event thread never waits on them.
		final List<PlannedRow> plan = new ArrayList<PlannedRow>();
		for (ListenerRow row : m_listenerRows)
		{
			if (!row.m_id.equals(listenerId))
			{
				continue;
			}
			boolean fires = evaluateCondition(row);
			if (fires)
			{
				Object[] values = null;
				if (row.m_valuesMethod != null)
				{
					values = toValues(row.m_key, invoke(m_screen, row.m_valuesMethod, new Class<?>[0], new Object[0]));
				}
				plan.add(new PlannedRow(row, values));
			}
			else if (row.m_stop)
			{
				// A stop row that does not fire ends the evaluation, so the rows after it are
				// neither checked nor sent.
				break;
			}
		}
		if (!plan.isEmpty())
		{
			m_worker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					runPlan(plan);
				}
			});
		}
		LOG.exit("fireListener");
	}

	private boolean evaluateCondition(ListenerRow row)
	{
		if (row.m_conditionMethod == null)
		{
			return true;
		}
		Object result = invoke(m_screen, row.m_conditionMethod, new Class<?>[0], new Object[0]);
		Boolean expected = (row.m_dependency == null) ? Boolean.TRUE : row.m_dependency;
		// A null or non-Boolean result never equals the expected value, so the row does not fire.
		return expected.equals(result);
	}

	/**
	 * @return the command values a values method gave: an Object[] of the command's field count as
	 *         it is, anything else as the single value
	 */
	private Object[] toValues(int key, Object result)
	{
		String[] names = (m_handler == null) ? null : m_handler.getRules().getNames(key);
		String[] types = (m_handler == null) ? null : m_handler.getRules().getTypes(key);
		int count = (names == null) ? 0 : names.length;
		// An Object[] whose length matches the field count is passed as the value list. With a
		// single array-typed field, a String[] {"a"} is still wrapped as one value { {"a"} }, not
		// spread out.
		if (result instanceof Object[] && ((Object[]) result).length == count
				&& !(count == 1 && types[0].trim().endsWith("[]")))
		{
			return (Object[]) result;
		}
		return new Object[] { result };
	}

	private void runPlan(List<PlannedRow> plan)
	{
		for (PlannedRow planned : plan)
		{
			int key = planned.m_row.m_key;
			// A key with no command rule sends nothing and does not stop the rows after it.
			if (m_handler == null || !m_handler.getRules().hasRule(key))
			{
				continue;
			}
			DataObject answer = m_handler.processSyncRequest(key, planned.m_values);
			// The update is posted before the stop check, so a failing row still shows its error.
			postUpdate(key, answer);
			// The request is sent even when the condition row was non-stop. Only a stop row that
			// fails ends the rest of the plan.
			if (answer.getError() != 0 && planned.m_row.m_stop)
			{
				LOG.info("runPlan - key " + key + " failed with " + answer.getError() + ", the following rows stop");
				break;
			}
		}
	}

	/**
	 * Re-reads the command of the key and updates the screen with it.
	 */
	@Override
	public void notificationReceived(final int key)
	{
		if (!hasUpdaterRow(key))
		{
			return;
		}
		// The handler may call this on any thread. The request runs on the worker, and only keys
		// with an updater row are re-read.
		m_worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				postUpdate(key, m_handler.processSyncRequest(key));
			}
		});
	}

	private boolean hasUpdaterRow(int key)
	{
		for (UpdaterRow row : m_updaterRows)
		{
			if (row.m_key == key)
			{
				return true;
			}
		}
		return false;
	}

	private void postUpdate(final int key, final DataObject answer)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				update(key, answer);
			}
		});
	}

	/**
	 * Calls the updater rows of the key with the answer (event thread).
	 */
	private void update(int key, DataObject answer)
	{
		LOG.enter("update", new Integer(key), answer);
		int error = answer.getError();
		// When a key 0 row exists, it takes every failing key except 0 itself, and the key's own
		// rows are skipped. A failing key 0 falls through to its own rows.
		if (error != 0 && key != ERROR_KEY && hasUpdaterRow(ERROR_KEY))
		{
			for (UpdaterRow row : m_updaterRows)
			{
				if (row.m_key == ERROR_KEY)
				{
					String message = (answer.getErrorMessage() != null) ? answer.getErrorMessage() : "Error " + error;
					callUpdater(row, new Class<?>[] { int.class, String.class }, new Object[] { new Integer(error), message });
				}
			}
			LOG.exit("update");
			return;
		}
		for (UpdaterRow row : m_updaterRows)
		{
			if (row.m_key != key)
			{
				continue;
			}
			if (UPDATE_WITH_VALUES.equals(row.m_dependency))
			{
				String[] types = (m_handler == null) ? null : m_handler.getRules().getTypes(key);
				int count = (types == null) ? 0 : types.length;
				Class<?>[] classes = new Class<?>[count + 1];
				Object[] args = new Object[count + 1];
				classes[0] = int.class;
				args[0] = new Integer(error);
				Object[] values = answer.getValues();
				for (int i = 0; i < count; i++)
				{
					classes[i + 1] = ProtocolMultiplexer.typeClass(types[i]);
					// On an error every value is null. Null int parameters become 0 in invoke.
					args[i + 1] = (error == 0 && i < values.length) ? values[i] : null;
				}
				callUpdater(row, classes, args);
			}
			else if (key == ERROR_KEY)
			{
				String message = (answer.getErrorMessage() != null) ? answer.getErrorMessage() : "Error " + error;
				callUpdater(row, new Class<?>[] { int.class, String.class }, new Object[] { new Integer(error), message });
			}
			else
			{
				callUpdater(row, new Class<?>[] { int.class }, new Object[] { new Integer(error) });
			}
		}
		LOG.exit("update");
	}

	private void callUpdater(UpdaterRow row, Class<?>[] classes, Object[] args)
	{
		Object target = m_screen;
		String method = row.m_method;
		int dot = method.indexOf('.');
		// Only the first dot splits the path into a field and a method. A leading dot (dot 0)
		// means no field.
		if (dot > 0)
		{
			target = getFieldValue(m_screen, method.substring(0, dot));
			method = method.substring(dot + 1);
		}
		if (target == null)
		{
			LOG.error("callUpdater - no target for " + row.m_method);
			return;
		}
		invoke(target, method, classes, args);
	}

	/**
	 * Sends the message's request synchronously through the handler's multiplexer.
	 */
	@Override
	public int send(MessageIfc message)
	{
		LOG.enter("send", message);
		DataObject answer = null;
		ProtocolMultiplexer multiplexer = (m_handler == null) ? null : m_handler.getProtocolMultiplexer();
		if (multiplexer != null)
		{
			try
			{
				answer = multiplexer.request(message.getProtocolKey(), message.getParameterNames(),
						message.getParameterTypes(), message.getParameterValues());
			}
			catch (RuntimeException e)
			{
				LOG.error("send - request failed", e);
			}
		}
		if (answer == null)
		{
			// A missing multiplexer, an exception or a null answer all become a communication
			// error, so the message always gets a response.
			answer = new DataObject(ProtocolMultiplexer.ERROR_COMMUNICATION, "No answer");
		}
		message.setResponse(answer);
		LOG.exit("send", new Integer(answer.getError()));
		return answer.getError();
	}

	/**
	 * Waits until the requests queued so far and the screen updates they cause are done. Must not
	 * be called on the event thread.
	 *
	 * @return false when the time ran out
	 */
	public boolean waitForPendingRequests(long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		try
		{
			// Three rounds because the work chains across threads: a row planned on the event
			// thread queues a worker task, that task posts an update, and a rule's update fires
			// "INI", which queues again. Each round flushes the event queue and then the worker.
			// The last invokeAndWait below flushes the updates the final worker tasks posted.
			for (int round = 0; round < 3; round++)
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
					}
				});
				Future<?> done = m_worker.submit(new Runnable()
				{
					@Override
					public void run()
					{
					}
				});
				// The single worker runs tasks in order, so this no-op finishes only after
				// everything queued before it. All rounds share one deadline, and at least 1 ms is
				// passed so an expired deadline still ends in a TimeoutException. The
				// invokeAndWait calls are not bounded by the deadline.
				done.get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			}
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
			return true;
		}
		catch (Exception e)
		{
			LOG.warn("waitForPendingRequests - " + e);
			return false;
		}
	}

	/**
	 * @return the command handler
	 */
	public CmdHandler getCmdHandler()
	{
		return m_handler;
	}

	/**
	 * @return the screen the rows call
	 */
	public Object getScreen()
	{
		return m_screen;
	}

	// ------------------------------------------------------------------ reflection

	private static boolean addActionListener(Object component, ActionListener listener)
	{
		if (component == null)
		{
			return false;
		}
		try
		{
			// getMethod finds public methods only, so the component class must expose
			// addActionListener publicly.
			Method method = component.getClass().getMethod("addActionListener", ActionListener.class);
			method.invoke(component, listener);
			return true;
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
		catch (IllegalAccessException e)
		{
			LOG.error("addActionListener failed", e);
			return false;
		}
		catch (InvocationTargetException e)
		{
			LOG.error("addActionListener failed", e.getCause());
			return false;
		}
	}

	private static Object getFieldValue(Object owner, String name)
	{
		if (owner == null || name == null)
		{
			return null;
		}
		// getDeclaredField sees only the class's own fields, so superclasses are walked.
		// setAccessible lets rows name private fields.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
			catch (Exception e)
			{
				LOG.error("getFieldValue - " + name, e);
				return null;
			}
		}
		LOG.error("getFieldValue - no field " + name + " in " + owner.getClass().getName());
		return null;
	}

	/**
	 * Calls the named method: the one with exactly these parameter types, else one of that name and
	 * parameter count (the arguments converted to its types). Non-public methods are found too.
	 *
	 * @return the method's result, or null when it is missing or fails
	 */
	private static Object invoke(Object target, String name, Class<?>[] classes, Object[] args)
	{
		if (target == null || name == null)
		{
			return null;
		}
		Method method = findMethod(target.getClass(), name, classes);
		if (method == null)
		{
			LOG.error("invoke - no method " + name + " with " + classes.length + " parameters in "
					+ target.getClass().getName());
			return null;
		}
		Class<?>[] parameterTypes = method.getParameterTypes();
		Object[] callArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			callArgs[i] = ProtocolMultiplexer.convert(args[i], parameterTypes[i]);
			// Method.invoke rejects null for a primitive parameter, so a null int becomes 0.
			if (callArgs[i] == null && parameterTypes[i] == int.class)
			{
				callArgs[i] = Integer.valueOf(0);
			}
		}
		try
		{
			method.setAccessible(true);
			return method.invoke(target, callArgs);
		}
		catch (InvocationTargetException e)
		{
			LOG.error("invoke - " + name + " failed", e.getCause());
		}
		catch (Exception e)
		{
			LOG.error("invoke - " + name + " failed", e);
		}
		return null;
	}

	private static Method findMethod(Class<?> type, String name, Class<?>[] classes)
	{
		try
		{
			return type.getMethod(name, classes);
		}
		catch (NoSuchMethodException e)
		{
			// look further
		}
		// getMethod sees only public methods, so declared methods of each class up the hierarchy
		// are tried too.
		for (Class<?> current = type; current != null; current = current.getSuperclass())
		{
			try
			{
				return current.getDeclaredMethod(name, classes);
			}
			catch (NoSuchMethodException e)
			{
				// look further
			}
		}
		// The last resort matches the name and parameter count only. With several overloads of the
		// same count, which one is returned depends on getDeclaredMethods order.
		for (Class<?> current = type; current != null; current = current.getSuperclass())
		{
			for (Method method : current.getDeclaredMethods())
			{
				if (method.getName().equals(name) && method.getParameterTypes().length == classes.length)
				{
					return method;
				}
			}
		}
		return null;
	}
}
