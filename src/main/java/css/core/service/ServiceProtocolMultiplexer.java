/*
 * Answers the request codes of a device's service screens: request dispatches each code to SNMP
 * reads and sets, OID table registration, notification pipes or ASCII commands on the serial line,
 * and passes any other code to the superclass. One program-wide instance holds an OID table that
 * is merged from BUILD_SERVICE requests; reads and sets use it to turn names into OIDs, and
 * incoming notifications use it to turn OIDs back into names. Separate locks guard the shared SNMP
 * session, the trap listener and the serial connection. ASCII commands need an earlier
 * OPEN_SERIAL_PORT request or probeSerialLine, and disconnect releases all three resources.
 */
package css.core.service;

import css.core.protocol.ascii.AsciiCmdsRulesTable;
import css.core.util.CssLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The service protocol of a device: named objects over SNMP v2c (community css.device.community,
 * agent css.device.host:css.device.snmp.port), the device's notifications (traps received on
 * 127.0.0.1:css.device.trap.port) and ASCII commands over the comparator's serial port, reached as
 * a TCP socket at css.device.host:css.device.serial.port. The settings are read at each request.
 * Codes it does not serve go to the core (FTP) multiplexer.
 * <p>
 * Objects are named through the OID table registered with {@link #BUILD_SERVICE} (rows
 * {String name, String dotted OID, Byte type}, type 2 INTEGER or 4 OCTET STRING).
 */
public class ServiceProtocolMultiplexer extends ProtocolMultiplexer implements CommandResponder
{
	private static final CssLogger LOG = CssLogger.getCssLogger(ServiceProtocolMultiplexer.class);

	/** Reads named objects: type "X[]" walks the column, type "X" reads "&lt;oid&gt;.0". */
	public static final int READ_OBJECTS = 1006;
	/** Registers the real-time data pipe (field "realTimeDataPipe") and starts the trap listener. */
	public static final int REGISTER_REAL_TIME_PIPE = 1007;
	/** Deregisters the real-time data pipe; the trap listener stops with the last pipe. */
	public static final int DEREGISTER_REAL_TIME_PIPE = 1008;
	/** Registers an OID table (field "deviceOidParName", an Object[][]). */
	public static final int BUILD_SERVICE = 1009;
	/** Sets named objects: fields "&lt;name&gt;.instanceId" and "&lt;name&gt;". */
	public static final int SET_OBJECTS = 1010;
	/** Restarts the device. */
	public static final int RESTART = 2015;
	/** Sets the channel number (field "channelNumber"). */
	public static final int SET_CHANNEL_NUMBER = 2017;
	/** Opens the serial port. */
	public static final int OPEN_SERIAL_PORT = AsciiCmdsRulesTable.ASCII_OPEN_PORT_REQUEST;

	/** Name of the field carrying the real-time data pipe. */
	public static final String REAL_TIME_DATA_PIPE = "realTimeDataPipe";
	/** Suffix of the field carrying the instance of a set object. */
	public static final String INSTANCE_ID_SUFFIX = ".instanceId";
	/** Written with INTEGER 1 to restart the device. */
	public static final String RESTART_OID = ".1.3.6.1.4.1.161.3.10.1.1.0";
	/** Names of the channel number object, first one registered wins; instance 1 is set. */
	public static final String[] CHANNEL_NUMBER_NAMES = { "cmChannelNumber", "convCMGen2ChannelNumber" };
	/** The field of the set channel number request. */
	public static final String CHANNEL_NUMBER_FIELD = "channelNumber";

	/** Most rows one column walk reads. */
	private static final int MAX_WALK_ROWS = 10000;

	/**
	 * Created lazily by getServiceProtocolMultiplexer, so every caller shares the same OID table,
	 * pipes, SNMP session and serial connection.
	 */
	private static ServiceProtocolMultiplexer c_instance = null;

	/** One row of the registered OID table. */
	private static final class OidEntry
	{
		/**
		 * Key of the table entry; notifications report this name back to the pipes.
		 */
		final String m_name;
		/**
		 * Column or scalar OID without an instance; callers copy it before appending ".0", ".1" or
		 * an instance, so the registered OID never changes.
		 */
		final OID m_oid;
		/**
		 * SMI syntax code from the table's third column, or 0 when the row has none or the name
		 * was given as a dotted OID; toVariable sends 0 by the value's Java type.
		 */
		final int m_type;

		OidEntry(String name, OID oid, int type)
		{
			m_name = name;
			m_oid = oid;
			m_type = type;
		}
	}

	/** A failed SNMP or serial exchange. */
	private static final class RequestFailure extends Exception
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Becomes the error code of the DataObject that request returns; the exception message
		 * becomes its text.
		 */
		final int m_error;

		RequestFailure(int error, String message)
		{
			super(message);
			m_error = error;
		}
	}

	/**
	 * Keyed by object name, and guarded by synchronizing on the map itself. Insertion order
	 * matters: findName keeps the first of two equally long matching OIDs.
	 */
	private final Map<String, OidEntry> m_oidTable = new LinkedHashMap<String, OidEntry>();

	/**
	 * Copy-on-write, so processPdu can iterate on the listener's thread while other requests add
	 * or remove pipes, without locking.
	 */
	private final List<RealTimeDataPipe> m_pipes = new CopyOnWriteArrayList<RealTimeDataPipe>();

	/**
	 * Guards m_snmp only; SNMP requests themselves run outside the lock.
	 */
	private final Object m_snmpLock = new Object();

	private Snmp m_snmp = null;

	private final Object m_trapLock = new Object();

	/**
	 * Non-null exactly while notifications are being received; m_trapPort records the port it is
	 * bound to, and is -1 when there is none.
	 */
	private Snmp m_trapSnmp = null;

	private int m_trapPort = -1;

	/**
	 * Held across each write and read on the serial line, so two callers cannot interleave
	 * commands or read each other's answers.
	 */
	private final Object m_serialLock = new Object();

	/**
	 * The three serial fields are set together when the port opens and cleared together by
	 * closeSerialPort; sendLine treats a null socket as a closed port.
	 */
	private Socket m_serialSocket = null;

	private BufferedReader m_serialIn = null;

	private Writer m_serialOut = null;

	protected ServiceProtocolMultiplexer()
	{
	}

	/**
	 * @return the service protocol multiplexer of the program
	 */
	public static synchronized ServiceProtocolMultiplexer getServiceProtocolMultiplexer()
	{
		// The method is synchronized, so two first callers cannot create two instances.
		if (c_instance == null)
		{
			c_instance = new ServiceProtocolMultiplexer();
		}
		return c_instance;
	}

	@Override
	public DataObject request(int requestCode, String[] names, String[] types, Object[] values)
	{
		// Every path below leaves result set. Failures raised as RequestFailure keep their own
		// code; any RuntimeException, for example a ClassCastException on a badly typed value, is
		// reported as ERROR_BAD_PARAMETERS.
		LOG.enter("request", new Integer(requestCode), names);
		DataObject result;
		try
		{
			switch (requestCode)
			{
				case READ_OBJECTS:
					result = readObjects(names, types);
					break;
				case REGISTER_REAL_TIME_PIPE:
					result = registerPipe(names, values);
					break;
				case DEREGISTER_REAL_TIME_PIPE:
					result = deregisterPipe(names, values);
					break;
				case BUILD_SERVICE:
					result = registerOidTable(names, values);
					break;
				case SET_OBJECTS:
					result = setObjects(names, types, values);
					break;
				// One SET with INTEGER 1 on RESTART_OID; the answer is the request's own names and
				// values.
				case RESTART:
					set(new VariableBinding[] { new VariableBinding(toOid(RESTART_OID), new Integer32(1)) });
					result = new DataObject(NO_ERROR, names, values);
					break;
				case SET_CHANNEL_NUMBER:
					result = setChannelNumber(names, values);
					break;
				case OPEN_SERIAL_PORT:
					openSerialPort();
					result = new DataObject(NO_ERROR, names, values);
					break;
				// A code that is not in the switch is looked up in the ASCII command table first;
				// only codes missing from both go to the superclass.
				default:
					String command = asciiCommand(requestCode);
					if (command != null)
					{
						result = asciiRequest(command, names);
					}
					else
					{
						result = super.request(requestCode, names, types, values);
					}
			}
		}
		catch (RequestFailure e)
		{
			LOG.warn("request - request " + requestCode + " failed: " + e.getMessage());
			result = new DataObject(e.m_error, e.getMessage());
		}
		catch (RuntimeException e)
		{
			LOG.error("request - request " + requestCode + " failed", e);
			result = new DataObject(ERROR_BAD_PARAMETERS, String.valueOf(e));
		}
		LOG.exit("request", result);
		return result;
	}

	// ------------------------------------------------------------------ OID table

	private DataObject registerOidTable(String[] names, Object[] values) throws RequestFailure
	{
		// Rows are merged into the existing table rather than replacing it; a row whose name is
		// already registered replaces that entry.
		Object table = findValue(names, values, "deviceOidParName", 0);
		if (!(table instanceof Object[][]))
		{
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "The OID table is missing");
		}
		synchronized (m_oidTable)
		{
			for (Object[] row : (Object[][]) table)
			{
				// A row needs a String name and a String dotted OID; a malformed row is logged and
				// skipped, so the other rows of the table still register.
				if (row == null || row.length < 2 || !(row[0] instanceof String) || !(row[1] instanceof String))
				{
					LOG.warn("registerOidTable - row skipped");
					continue;
				}
				// Any Number is accepted as the type, so a Byte 2 from the table becomes
				// SYNTAX_INTEGER and a Byte 4 becomes SYNTAX_OCTET_STRING.
				int type = (row.length > 2 && row[2] instanceof Number) ? ((Number) row[2]).intValue() : 0;
				// toOid may throw on a bad OID text; rows put before that one stay registered.
				m_oidTable.put((String) row[0], new OidEntry((String) row[0], toOid((String) row[1]), type));
			}
		}
		return new DataObject(NO_ERROR);
	}

	private OidEntry findEntry(String name) throws RequestFailure
	{
		synchronized (m_oidTable)
		{
			OidEntry entry = (name == null) ? null : m_oidTable.get(name);
			if (entry != null)
			{
				return entry;
			}
		}
		// A name that is not registered is accepted when it looks like a dotted OID with at least
		// two arcs: ".1.3.6.1" and "1.3" match, "42" does not. Such an entry has type 0.
		if (name != null && name.matches("\\.?\\d+(\\.\\d+)+"))
		{
			return new OidEntry(name, toOid(name), 0);
		}
		throw new RequestFailure(ERROR_UNKNOWN_NAME, "Unknown object name " + name);
	}

	/**
	 * @return the name of the registered object the OID belongs to (longest prefix), or null
	 */
	private String findName(OID oid)
	{
		OidEntry best = null;
		synchronized (m_oidTable)
		{
			for (OidEntry entry : m_oidTable.values())
			{
				// Longest-prefix match. With entries 1.3.6.1.4 and 1.3.6.1.4.1.5, the OID
				// 1.3.6.1.4.1.5.0 gives the second one. The strict ">" keeps the earlier entry
				// when two prefixes are equally long.
				if (oid.startsWith(entry.m_oid) && (best == null || entry.m_oid.size() > best.m_oid.size()))
				{
					best = entry;
				}
			}
		}
		return (best == null) ? null : best.m_name;
	}

	private static OID toOid(String dotted) throws RequestFailure
	{
		String text = dotted.trim();
		// Every leading dot is stripped, so ".1.3.6" and "..1.3.6" both parse as "1.3.6";
		// surrounding blanks were trimmed first.
		while (text.startsWith("."))
		{
			text = text.substring(1);
		}
		try
		{
			return new OID(text);
		}
		catch (RuntimeException e)
		{
			// A parse failure of the OID text is reported as bad parameters, naming the text as
			// given.
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "Bad OID " + dotted);
		}
	}

	// ------------------------------------------------------------------ SNMP

	private DataObject readObjects(String[] names, String[] types) throws RequestFailure
	{
		// With no names there is nothing to read, and the request succeeds with no values.
		if (names == null)
		{
			return new DataObject(NO_ERROR);
		}
		Object[] values = new Object[names.length];
		for (int i = 0; i < names.length; i++)
		{
			// A missing or null type counts as "Object", which asks fromVariable for the natural
			// Java type of the answer.
			String type = (types != null && i < types.length && types[i] != null) ? types[i].trim() : "Object";
			// An unknown name throws here and ends the whole request; values already read are
			// discarded.
			OidEntry entry = findEntry(names[i]);
			Class<?> target = typeClass(type);
			if (target.isArray())
			{
				values[i] = walk(entry.m_oid, target.getComponentType());
			}
			else
			{
				// A scalar is read at instance 0 with one GET; a device answer such as
				// noSuchObject turns into ERROR_DEVICE inside get.
				values[i] = fromVariable(get(new OID(entry.m_oid).append(0)), target);
			}
		}
		return new DataObject(NO_ERROR, names, values);
	}

	private Object walk(OID column, Class<?> elementClass) throws RequestFailure
	{
		List<Object> rows = new ArrayList<Object>();
		OID current = column;
		// GETNEXT from the column OID, each answer's OID becoming the next request, until one of
		// the break conditions below or MAX_WALK_ROWS rows.
		while (rows.size() < MAX_WALK_ROWS)
		{
			PDU pdu = new PDU();
			pdu.setType(PDU.GETNEXT);
			pdu.add(new VariableBinding(current));
			PDU response = send(pdu);
			// noSuchName ends the walk without error, because it marks the end of the agent's
			// objects; any other error status fails the walk through checkStatus.
			if (response.getErrorStatus() == PDU.noSuchName)
			{
				break;
			}
			checkStatus(response);
			if (response.size() == 0)
			{
				break;
			}
			VariableBinding binding = response.get(0);
			OID next = binding.getOid();
			// The walk ends when the next binding is missing or an exception value such as
			// endOfMibView, leaves the column, or fails to move forward; the last check keeps a
			// misbehaving agent from looping on one OID.
			if (next == null || binding.getVariable() == null || binding.getVariable().isException()
					|| !next.startsWith(column) || next.compareTo(current) <= 0)
			{
				break;
			}
			rows.add(fromVariable(binding.getVariable(), elementClass));
			current = next;
		}
		// The array is built by reflection so its element type is the requested one; a column with
		// no rows gives an empty array, not null.
		Object array = java.lang.reflect.Array.newInstance(elementClass, rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			java.lang.reflect.Array.set(array, i, rows.get(i));
		}
		return array;
	}

	private Variable get(OID oid) throws RequestFailure
	{
		PDU pdu = new PDU();
		pdu.setType(PDU.GET);
		pdu.add(new VariableBinding(oid));
		PDU response = send(pdu);
		checkStatus(response);
		// An empty answer and an exception variable both mean the object is absent, and both give
		// ERROR_DEVICE.
		Variable variable = (response.size() > 0) ? response.get(0).getVariable() : null;
		if (variable == null || variable.isException())
		{
			throw new RequestFailure(ERROR_DEVICE, "The device has no object " + oid);
		}
		return variable;
	}

	private void set(VariableBinding[] bindings) throws RequestFailure
	{
		// All bindings go in one SET PDU, so one error status answers for the whole set.
		PDU pdu = new PDU();
		pdu.setType(PDU.SET);
		for (VariableBinding binding : bindings)
		{
			pdu.add(binding);
		}
		checkStatus(send(pdu));
	}

	private DataObject setObjects(String[] names, String[] types, Object[] values) throws RequestFailure
	{
		if (names == null || values == null)
		{
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "Nothing to set");
		}
		List<VariableBinding> bindings = new ArrayList<VariableBinding>();
		// The loop stops at the shorter of names and values. Fields ending in INSTANCE_ID_SUFFIX
		// are skipped here; they only supply instances to the other fields.
		for (int i = 0; i < names.length && i < values.length; i++)
		{
			String name = names[i];
			if (name == null || name.endsWith(INSTANCE_ID_SUFFIX))
			{
				continue;
			}
			// Instance 0 applies unless a companion field sets another. Example: names {"a",
			// "a.instanceId"} with values {5, ".3"} give the OID of "a" plus ".3", carrying the
			// value 5.
			String instance = "0";
			for (int j = 0; j < names.length; j++)
			{
				// When the instance field appears more than once, the last one wins.
				if ((name + INSTANCE_ID_SUFFIX).equals(names[j]))
				{
					Object instanceValue = (j < values.length) ? values[j] : null;
					if (instanceValue == null)
					{
						throw new RequestFailure(ERROR_BAD_PARAMETERS, "No instance for " + name);
					}
					instance = instanceValue.toString().trim();
					while (instance.startsWith("."))
					{
						instance = instance.substring(1);
					}
				}
			}
			OidEntry entry = findEntry(name);
			OID oid = new OID(entry.m_oid);
			// An instance that becomes empty after stripping, such as ".", adds nothing, so the
			// registered OID is set as it is.
			if (instance.length() > 0)
			{
				oid.append(toOid(instance));
			}
			// The registered syntax picks the SNMP type; an unregistered dotted name has type 0,
			// so its Java type decides.
			bindings.add(new VariableBinding(oid, toVariable(values[i], entry.m_type)));
		}
		// Both the outer null check and this one report "Nothing to set", for example when every
		// name is an instance field.
		if (bindings.isEmpty())
		{
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "Nothing to set");
		}
		set(bindings.toArray(new VariableBinding[bindings.size()]));
		return new DataObject(NO_ERROR, names, values);
	}

	private DataObject setChannelNumber(String[] names, Object[] values) throws RequestFailure
	{
		// A missing or unconvertible channel number leaves channel null and is reported as bad
		// parameters.
		Integer channel = (Integer) convert(findValue(names, values, CHANNEL_NUMBER_FIELD, 0), Integer.class);
		if (channel == null)
		{
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "No channel number");
		}
		OidEntry entry = null;
		synchronized (m_oidTable)
		{
			// CHANNEL_NUMBER_NAMES is searched in array order, and the first name found in the
			// table is used.
			for (String name : CHANNEL_NUMBER_NAMES)
			{
				if (entry == null)
				{
					entry = m_oidTable.get(name);
				}
			}
		}
		if (entry == null)
		{
			throw new RequestFailure(ERROR_UNKNOWN_NAME, "No channel number object is registered");
		}
		set(new VariableBinding[] { new VariableBinding(new OID(entry.m_oid).append(1), new Integer32(channel.intValue())) });
		return new DataObject(NO_ERROR, new String[] { CHANNEL_NUMBER_FIELD }, new Object[] { channel });
	}

	private PDU send(PDU pdu) throws RequestFailure
	{
		// Host, port, community and timeout are read at every send, so changed properties apply to
		// the next request without a restart.
		String host = System.getProperty("css.device.host", "127.0.0.1");
		int port = Integer.getInteger("css.device.snmp.port", 16161).intValue();
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(System.getProperty("css.device.community", "public")));
		target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
		target.setVersion(SnmpConstants.version2c);
		target.setTimeout(Integer.getInteger("css.device.snmp.timeout", 2000).longValue());
		// One retry, so a silent agent costs about twice the timeout, 4000 ms with the default
		// 2000.
		target.setRetries(1);
		ResponseEvent event;
		try
		{
			event = getSnmp().send(pdu, target);
		}
		catch (IOException e)
		{
			throw new RequestFailure(ERROR_COMMUNICATION, "SNMP request to " + host + ":" + port + " failed: " + e);
		}
		// A null response from snmp4j means no answer within timeout and retries; it is reported
		// as ERROR_TIMEOUT, apart from I/O failures.
		if (event == null || event.getResponse() == null)
		{
			throw new RequestFailure(ERROR_TIMEOUT, "No SNMP answer from " + host + ":" + port);
		}
		return event.getResponse();
	}

	private static void checkStatus(PDU response) throws RequestFailure
	{
		if (response.getErrorStatus() != PDU.noError)
		{
			// The SNMP error status is added to ERROR_SNMP_BASE, so status 3 gives ERROR_SNMP_BASE
			// + 3 and callers can tell SNMP errors from the others.
			throw new RequestFailure(ERROR_SNMP_BASE + response.getErrorStatus(), "SNMP error "
					+ response.getErrorStatusText() + " at " + response.getErrorIndex());
		}
	}

	private Snmp getSnmp() throws IOException
	{
		synchronized (m_snmpLock)
		{
			if (m_snmp == null)
			{
				// Created on first use and shared by all requests. listen() starts the transport
				// that receives responses; without it, every send would time out.
				Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
				snmp.listen();
				m_snmp = snmp;
			}
			return m_snmp;
		}
	}

	/**
	 * @return the value of the variable as the target class: Integer, String, Long, or for Object
	 *         the natural one of these
	 */
	private static Object fromVariable(Variable variable, Class<?> target)
	{
		if (variable == null || variable.isException())
		{
			return null;
		}
		Object natural;
		if (variable instanceof OctetString)
		{
			// OCTET STRING bytes are decoded as UTF-8 rather than through OctetString.toString,
			// which can give hex for unprintable bytes.
			natural = new String(((OctetString) variable).getValue(), StandardCharsets.UTF_8);
		}
		else if (variable instanceof Integer32)
		{
			natural = Integer.valueOf(variable.toInt());
		}
		else if (variable instanceof UnsignedInteger32)
		{
			// Unsigned 32-bit values that fit an int stay Integer; larger ones become Long.
			// 2147483647 stays Integer, 3000000000 becomes Long.
			long value = variable.toLong();
			natural = (value <= Integer.MAX_VALUE) ? (Object) Integer.valueOf((int) value) : (Object) Long.valueOf(value);
		}
		else if (variable instanceof Counter64)
		{
			natural = Long.valueOf(variable.toLong());
		}
		else
		{
			natural = variable.toString();
		}
		// A null or Object target keeps the natural value; any other target goes through convert.
		if (target == null || target == Object.class)
		{
			return natural;
		}
		return convert(natural, target);
	}

	private static Variable toVariable(Object value, int type) throws RequestFailure
	{
		if (value == null)
		{
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "No value to set");
		}
		try
		{
			// The switch goes by the registered SMI syntax; a value that convert cannot turn into
			// the needed number unboxes as null and ends in the NullPointerException handler
			// below.
			switch (type)
			{
				case SMIConstants.SYNTAX_INTEGER:
					return new Integer32(((Integer) convert(value, Integer.class)).intValue());
				case SMIConstants.SYNTAX_COUNTER32:
					return new Counter32(((Long) convert(value, Long.class)).longValue());
				case SMIConstants.SYNTAX_GAUGE32:
					return new Gauge32(((Long) convert(value, Long.class)).longValue());
				case SMIConstants.SYNTAX_TIMETICKS:
					return new TimeTicks(((Long) convert(value, Long.class)).longValue());
				case SMIConstants.SYNTAX_IPADDRESS:
					return new IpAddress(value.toString());
				case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
					return toOid(value.toString());
				case SMIConstants.SYNTAX_OCTET_STRING:
					return new OctetString(value.toString());
				// Type 0 and any syntax not listed above are sent by the value's Java type: a
				// Number as INTEGER, anything else as its string as OCTET STRING.
				default:
					return (value instanceof Number) ? (Variable) new Integer32(((Number) value).intValue())
							: (Variable) new OctetString(value.toString());
			}
		}
		catch (NullPointerException e)
		{
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "Value " + value + " does not fit type " + type);
		}
	}

	// ------------------------------------------------------------------ traps

	private DataObject registerPipe(String[] names, Object[] values) throws RequestFailure
	{
		Object pipe = findValue(names, values, REAL_TIME_DATA_PIPE, 0);
		if (!(pipe instanceof RealTimeDataPipe))
		{
			throw new RequestFailure(ERROR_BAD_PARAMETERS, "No real-time data pipe");
		}
		// The listener starts before the pipe is added, so if the port cannot be bound the pipe is
		// not registered and the request fails.
		startTrapListener();
		// Registering the same pipe twice keeps one entry, so it gets each notification once.
		if (!m_pipes.contains(pipe))
		{
			m_pipes.add((RealTimeDataPipe) pipe);
		}
		return new DataObject(NO_ERROR, names, values);
	}

	private DataObject deregisterPipe(String[] names, Object[] values)
	{
		Object pipe = findValue(names, values, REAL_TIME_DATA_PIPE, 0);
		if (pipe instanceof RealTimeDataPipe)
		{
			m_pipes.remove(pipe);
		}
		else
		{
			// A request without a pipe field drops every pipe, which also stops the listener.
			m_pipes.clear();
		}
		if (m_pipes.isEmpty())
		{
			stopTrapListener();
		}
		return new DataObject(NO_ERROR);
	}

	private void startTrapListener() throws RequestFailure
	{
		int port = Integer.getInteger("css.device.trap.port", 16162).intValue();
		synchronized (m_trapLock)
		{
			// An unchanged port reuses the running listener. A changed css.device.trap.port
			// property closes the old one and binds the new port.
			if (m_trapSnmp != null && m_trapPort == port)
			{
				return;
			}
			stopTrapListener();
			try
			{
				Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
				snmp.addCommandResponder(this);
				snmp.listen();
				m_trapSnmp = snmp;
				m_trapPort = port;
				LOG.info("startTrapListener - listening for traps on 127.0.0.1:" + port);
			}
			catch (IOException e)
			{
				throw new RequestFailure(ERROR_COMMUNICATION, "Cannot listen for traps on port " + port + ": " + e);
			}
		}
	}

	private void stopTrapListener()
	{
		synchronized (m_trapLock)
		{
			if (m_trapSnmp != null)
			{
				try
				{
					m_trapSnmp.close();
				}
				catch (IOException e)
				{
					LOG.debug("stopTrapListener - close failed", e);
				}
				// The fields are cleared even when close fails, so the next start binds again
				// rather than reuse a broken session.
				m_trapSnmp = null;
				m_trapPort = -1;
			}
		}
	}

	/**
	 * Receives the device's notifications and hands the named objects they carry to every
	 * registered real-time data pipe.
	 */
	@Override
	public void processPdu(CommandResponderEvent event)
	{
		PDU pdu = event.getPDU();
		// Only notifications are handled; anything else is left unprocessed for other responders.
		if (pdu == null || (pdu.getType() != PDU.TRAP && pdu.getType() != PDU.INFORM && pdu.getType() != PDU.V1TRAP))
		{
			return;
		}
		event.setProcessed(true);
		// An INFORM is answered before its data goes to the pipes, so a slow pipe does not delay
		// the sender's acknowledgment.
		if (pdu.getType() == PDU.INFORM)
		{
			acknowledge(event, pdu);
		}
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < pdu.size(); i++)
		{
			VariableBinding binding = pdu.get(i);
			OID oid = binding.getOid();
			Variable variable = binding.getVariable();
			// sysUpTime is always present in a notification and has no meaning as an object, so it
			// is dropped.
			if (oid == null || SnmpConstants.sysUpTime.equals(oid))
			{
				continue;
			}
			// The snmpTrapOID binding names the notification itself; it is reported under the
			// registered name that matches the notification OID, with a null value.
			if (SnmpConstants.snmpTrapOID.equals(oid))
			{
				if (variable instanceof OID)
				{
					String name = findName((OID) variable);
					if (name != null)
					{
						names.add(name);
						values.add(null);
					}
				}
				continue;
			}
			// Bindings whose OID matches no registered object are dropped; matched ones carry
			// their natural Java value.
			String name = findName(oid);
			if (name != null)
			{
				names.add(name);
				values.add(fromVariable(variable, Object.class));
			}
		}
		LOG.debug("processPdu - notification about " + names);
		// A notification with no registered objects reaches no pipe.
		if (names.isEmpty())
		{
			return;
		}
		String[] nameArray = names.toArray(new String[names.size()]);
		Object[] valueArray = values.toArray();
		for (RealTimeDataPipe pipe : m_pipes)
		{
			try
			{
				pipe.realTimeDataReceived(nameArray, valueArray);
			}
			catch (RuntimeException e)
			{
				LOG.error("processPdu - the real-time data pipe failed", e);
			}
		}
	}

	private static void acknowledge(CommandResponderEvent event, PDU pdu)
	{
		// The response copies the inform's request id and bindings, and changes only the type and
		// the error fields.
		PDU response = new PDU(pdu);
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		try
		{
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		}
		catch (MessageException e)
		{
			LOG.warn("acknowledge - could not answer the inform", e);
		}
	}

	// ------------------------------------------------------------------ serial ASCII

	private static String asciiCommand(int requestCode)
	{
		// Linear search of the command table: column 0 is the request code, column 1 the command
		// text; the first matching row wins.
		for (Object[] row : AsciiCmdsRulesTable.ASCII_COMMANDS_TABLE)
		{
			if (((Integer) row[0]).intValue() == requestCode)
			{
				return (String) row[1];
			}
		}
		return null;
	}

	private void openSerialPort() throws RequestFailure
	{
		String host = System.getProperty("css.device.host", "127.0.0.1");
		int port = Integer.getInteger("css.device.serial.port", 16164).intValue();
		int timeout = Integer.getInteger("css.device.serial.timeout", 3000).intValue();
		synchronized (m_serialLock)
		{
			// Any open connection is closed first, so opening twice replaces the connection, and a
			// failed open leaves the port closed.
			closeSerialPort();
			Socket socket = new Socket();
			try
			{
				socket.connect(new InetSocketAddress(host, port), timeout);
				// The same value is the connect timeout and the read timeout, so a readLine in
				// sendLine waits at most that long.
				socket.setSoTimeout(timeout);
				m_serialIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				m_serialOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
				// The socket is stored only after both streams exist, so the serial fields are
				// either all set or all null.
				m_serialSocket = socket;
			}
			catch (IOException e)
			{
				try
				{
					socket.close();
				}
				catch (IOException closeFailure)
				{
					LOG.debug("openSerialPort - close failed", closeFailure);
				}
				throw new RequestFailure(ERROR_COMMUNICATION, "Cannot open the serial port " + host + ":" + port + ": " + e);
			}
		}
	}

	/**
	 * Closes the serial port; closing a closed port does nothing.
	 */
	public void closeSerialPort()
	{
		synchronized (m_serialLock)
		{
			if (m_serialSocket != null)
			{
				try
				{
					m_serialSocket.close();
				}
				catch (IOException e)
				{
					LOG.debug("closeSerialPort - close failed", e);
				}
			}
			// Cleared in all cases, even after a failed close, so sendLine sees the port as
			// closed.
			m_serialSocket = null;
			m_serialIn = null;
			m_serialOut = null;
		}
	}

	private String sendLine(String command) throws RequestFailure
	{
		synchronized (m_serialLock)
		{
			if (m_serialSocket == null)
			{
				throw new RequestFailure(ERROR_COMMUNICATION, "The serial port is not open");
			}
			String answer;
			try
			{
				// The command is written with the table's line end and flushed, then exactly one
				// answer line is read.
				m_serialOut.write(command + AsciiCmdsRulesTable.ASCII_LINE_END);
				m_serialOut.flush();
				answer = m_serialIn.readLine();
			}
			catch (SocketTimeoutException e)
			{
				throw new RequestFailure(ERROR_TIMEOUT, "No answer to " + command);
			}
			catch (IOException e)
			{
				// Any other I/O failure closes the port, so later commands fail with "not open"
				// until OPEN_SERIAL_PORT is sent again.
				closeSerialPort();
				throw new RequestFailure(ERROR_COMMUNICATION, "Serial line failed: " + e);
			}
			// End of stream means the far end closed the connection; the port is closed here too.
			if (answer == null)
			{
				closeSerialPort();
				throw new RequestFailure(ERROR_COMMUNICATION, "The serial line was closed");
			}
			return answer.trim();
		}
	}

	private DataObject asciiRequest(String command, String[] names) throws RequestFailure
	{
		String answer = sendLine(command);
		// The error prefix is compared with the upper-cased answer, so an error in lower case is
		// caught as well.
		if (answer.toUpperCase().startsWith(AsciiCmdsRulesTable.ASCII_ERROR_PREFIX))
		{
			throw new RequestFailure(ERROR_DEVICE, answer);
		}
		if (names == null || names.length == 0)
		{
			return new DataObject(NO_ERROR);
		}
		// The answer line is the value of the first name; with no names it is dropped and only
		// success is reported.
		return new DataObject(NO_ERROR, names, new Object[] { answer });
	}

	/**
	 * Tells whether the comparator's serial line answers: opens the serial port when it is not open
	 * and asks for the battery type.
	 *
	 * @return true when a line came back
	 */
	public boolean probeSerialLine()
	{
		// openSerialPort and sendLine lock the same monitor again; Java monitors are reentrant, so
		// holding it here keeps another caller from closing the port between the open and the
		// probe command.
		synchronized (m_serialLock)
		{
			try
			{
				if (m_serialSocket == null)
				{
					openSerialPort();
				}
				// Any answer counts as success, even an error line, because the line is not
				// checked.
				sendLine(AsciiCmdsRulesTable.ASCII_BATTERY_TYPE_GET);
				return true;
			}
			catch (RequestFailure e)
			{
				LOG.info("probeSerialLine - no serial line: " + e.getMessage());
				return false;
			}
		}
	}

	/**
	 * Closes the SNMP session, the trap listener (dropping the pipes) and the serial port.
	 */
	public void disconnect()
	{
		// The pipes are cleared first, so no notification arriving during shutdown is handed out;
		// getSnmp creates a new SNMP session on the next request.
		m_pipes.clear();
		stopTrapListener();
		closeSerialPort();
		synchronized (m_snmpLock)
		{
			if (m_snmp != null)
			{
				try
				{
					m_snmp.close();
				}
				catch (IOException e)
				{
					LOG.debug("disconnect - close failed", e);
				}
				m_snmp = null;
			}
		}
	}
}
