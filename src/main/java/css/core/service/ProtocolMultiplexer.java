package css.core.service;

import css.core.protocol.ftp.FtpCommonSession;
import css.core.protocol.ftp.FtpOperation;
import css.core.util.CssLogger;

/**
 * Routes protocol requests by request code. This core multiplexer serves the FTP codes of
 * {@link FtpOperation} (1 open, 2 close, 3 get, 5 put) through {@link FtpCommonSession}; the
 * {@link ServiceProtocolMultiplexer} adds the service codes of a device.
 * <p>
 * A request never throws and never returns null: failures come back as the error of the
 * {@link DataObject}.
 */
public class ProtocolMultiplexer
{
	private static final CssLogger LOG = CssLogger.getCssLogger(ProtocolMultiplexer.class);

	/** No error. */
	public static final int NO_ERROR = 0;
	/** The request code is not served by this multiplexer, or the key has no rule. */
	public static final int ERROR_UNKNOWN_REQUEST = 1001;
	/** The names, types or values do not fit the request. */
	public static final int ERROR_BAD_PARAMETERS = 1002;
	/** The device cannot be reached (I/O failure, no connection open). */
	public static final int ERROR_COMMUNICATION = 1003;
	/** The device did not answer in time. */
	public static final int ERROR_TIMEOUT = 1004;
	/** A name is not in the registered OID table. */
	public static final int ERROR_UNKNOWN_NAME = 1005;
	/** The device refused the request. */
	public static final int ERROR_DEVICE = 1006;
	/** An SNMP error status s is reported as ERROR_SNMP_BASE + s. */
	public static final int ERROR_SNMP_BASE = 2000;

	/**
	 * Created lazily under the class lock by getCoreProtocolMultiplexer.
	 */
	private static ProtocolMultiplexer c_coreMultiplexer = null;

	/**
	 * Receives the notifications (traps) of the device while it is registered as the real-time
	 * data pipe of a request (service request code 1007).
	 */
	public interface RealTimeDataPipe
	{
		/**
		 * Called on a protocol thread with the names of the objects a notification reports and
		 * their new values (same order).
		 */
		void realTimeDataReceived(String[] names, Object[] values);
	}

	/**
	 * Protected, so only the factory and subclasses create instances.
	 */
	protected ProtocolMultiplexer()
	{
	}

	/**
	 * @return the multiplexer serving the core (FTP) requests
	 */
	public static synchronized ProtocolMultiplexer getCoreProtocolMultiplexer()
	{
		if (c_coreMultiplexer == null)
		{
			c_coreMultiplexer = new ProtocolMultiplexer();
		}
		return c_coreMultiplexer;
	}

	/**
	 * @return the kind of file transfer session the core requests use
	 */
	public static FtpOperation.FtpType getFTPSessionType()
	{
		return FtpCommonSession.getSessionType();
	}

	/**
	 * Executes one request synchronously.
	 *
	 * @param requestCode
	 *          the protocol request code
	 * @param names
	 *          the names of the request's fields, or null
	 * @param types
	 *          their type names ("String", "Integer[]", ...), same length, or null
	 * @param values
	 *          the values of the fields in the names' order, or null
	 * @return the answer, never null
	 */
	public DataObject request(int requestCode, String[] names, String[] types, Object[] values)
	{
		LOG.enter("request", new Integer(requestCode));
		DataObject result;
		try
		{
			FtpOperation operation = FtpOperation.findByCode(requestCode);
			if (operation == null)
			{
				result = new DataObject(ERROR_UNKNOWN_REQUEST, "Unknown request code " + requestCode);
			}
			else
			{
				result = requestFtp(operation, names, values);
			}
		}
		catch (RuntimeException e)
		{
			// Any runtime failure, for example a ClassCastException from a non-String source,
			// becomes ERROR_COMMUNICATION, so request never throws.
			LOG.error("request - request " + requestCode + " failed", e);
			result = new DataObject(ERROR_COMMUNICATION, String.valueOf(e));
		}
		LOG.exit("request", result);
		return result;
	}

	private DataObject requestFtp(FtpOperation operation, String[] names, Object[] values)
	{
		int error;
		switch (operation)
		{
			case OPEN:
				error = FtpCommonSession.open();
				break;
			case CLOSE:
				error = FtpCommonSession.close();
				break;
			case GET:
			case PUT:
				// Each field is found by name, else by position: 0 for source, 1 for destination.
				String source = (String) findValue(names, values, "source", 0);
				String destination = (String) findValue(names, values, "destination", 1);
				if (source == null || destination == null)
				{
					return new DataObject(ERROR_BAD_PARAMETERS, "source and destination are needed");
				}
				error = (operation == FtpOperation.GET) ? FtpCommonSession.get(source, destination)
						: FtpCommonSession.put(source, destination);
				break;
			default:
				return new DataObject(ERROR_UNKNOWN_REQUEST, "Unknown FTP operation " + operation);
		}
		// The error text is only read on failure. The answer echoes the given names and values.
		return new DataObject(error, error == NO_ERROR ? null : FtpCommonSession.getLastErrorText(), names, values);
	}

	/**
	 * @return the value of the named field, else the value at the given position, else null
	 */
	protected static Object findValue(String[] names, Object[] values, String name, int position)
	{
		if (values == null)
		{
			return null;
		}
		// Only names that have a value are searched. The name argument must be non-null.
		for (int i = 0; names != null && i < names.length && i < values.length; i++)
		{
			if (name.equals(names[i]))
			{
				return values[i];
			}
		}
		// The positional fallback also applies when names are given but none matches.
		return (position < values.length) ? values[position] : null;
	}

	/**
	 * @return the class a type name of the rule tables stands for ("Integer[]" gives Integer[].class);
	 *         Object.class for an unknown name
	 */
	public static Class<?> typeClass(String typeName)
	{
		if (typeName == null)
		{
			return Object.class;
		}
		// Example: "Integer[][]" gives two dimensions and the element name "Integer".
		String name = typeName.trim();
		int dimensions = 0;
		while (name.endsWith("[]"))
		{
			dimensions++;
			name = name.substring(0, name.length() - 2).trim();
		}
		Class<?> element;
		// Only the primitive int is recognised. Any other primitive name is looked up in java.lang
		// and falls back to Object.
		if ("int".equals(name))
		{
			element = int.class;
		}
		else
		{
			try
			{
				// A name without a dot is taken from java.lang: "Integer" gives java.lang.Integer,
				// and an unknown name gives Object.class.
				element = Class.forName(name.indexOf('.') < 0 ? "java.lang." + name : name);
			}
			catch (ClassNotFoundException e)
			{
				element = Object.class;
			}
		}
		Class<?> result = element;
		for (int i = 0; i < dimensions; i++)
		{
			// An empty array of the class yields the array class, one step per "[]".
			result = java.lang.reflect.Array.newInstance(result, 0).getClass();
		}
		return result;
	}

	/**
	 * Converts a value to the class of a type name: numbers and texts into each other, arrays
	 * element by element. A value that cannot be converted gives null.
	 */
	public static Object convert(Object value, Class<?> target)
	{
		// A value that already fits, or a null target, returns the value unchanged.
		if (value == null || target == null || target.isInstance(value))
		{
			return value;
		}
		if (target.isArray() && value.getClass().isArray())
		{
			int length = java.lang.reflect.Array.getLength(value);
			Object array = java.lang.reflect.Array.newInstance(target.getComponentType(), length);
			for (int i = 0; i < length; i++)
			{
				Object element = convert(java.lang.reflect.Array.get(value, i), target.getComponentType());
				// Array.set throws when a null goes into a primitive slot, so such a slot keeps
				// its default 0.
				if (element != null || !target.getComponentType().isPrimitive())
				{
					java.lang.reflect.Array.set(array, i, element);
				}
			}
			return array;
		}
		// Converting between an array and a scalar is not supported and gives null.
		if (target.isArray() || value.getClass().isArray())
		{
			return null;
		}
		try
		{
			if (target == String.class)
			{
				return value.toString();
			}
			if (target == Integer.class || target == int.class)
			{
				// Numbers are narrowed with intValue, so 3000000000L wraps. Text is trimmed first:
				// " 12 " gives 12.
				return (value instanceof Number) ? Integer.valueOf(((Number) value).intValue())
						: Integer.valueOf(value.toString().trim());
			}
			if (target == Long.class)
			{
				return (value instanceof Number) ? Long.valueOf(((Number) value).longValue())
						: Long.valueOf(value.toString().trim());
			}
			if (target == Boolean.class)
			{
				// Only "true" in any case gives true. Any other text gives false, never null.
				return Boolean.valueOf(value.toString().trim());
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		// Other targets, such as Double, give null.
		return null;
	}
}
