/*
 * Runs ServiceProtocolMultiplexer against an in-process SNMP4J agent and a TCP socket that answers
 * text lines. The agent answers from a sorted OID map. setUp starts both on system-chosen ports
 * and publishes host and ports through system properties. It then sends request 1009 with a table
 * of names, OIDs and type tags, which later requests use to refer to objects by name. The agent
 * writes SETs into the same map the tests read, so every write is checked by looking it up there.
 * tearDown closes the multiplexer before the agent and the socket.
 */
package css.core.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The service multiplexer against a small in-test SNMP agent and serial line: reads (columns and
 * scalars), sets, restart, channel number, traps and the ASCII commands.
 */
public class ServiceProtocolMultiplexerTest
{
	/**
	 * Enterprise subtree holding every test object; table OIDs carry a leading dot, map keys do
	 * not.
	 */
	private static final String BASE = "1.3.6.1.4.1.161.9";

	/**
	 * A TreeMap so GETNEXT can find the next higher OID, which lets a column be walked.
	 */
	private final Map<OID, Variable> m_objects = new TreeMap<OID, Variable>();

	private Snmp m_agent;

	private ServerSocket m_serial;

	private ServiceProtocolMultiplexer m_multiplexer;

	@Before
	public void setUp() throws Exception
	{
		m_objects.put(new OID(BASE + ".1.2.1"), new Integer32(9));
		m_objects.put(new OID(BASE + ".1.2.2"), new Integer32(3));
		// BASE.1.3.1 lies outside every table column. A walk of cmCause from BASE.1.4 therefore
		// lands on BASE.2.1.1, outside that column, and the column reads as an empty array.
		m_objects.put(new OID(BASE + ".1.3.1"), new Integer32(77));
		m_objects.put(new OID(BASE + ".2.1.1"), new Integer32(12));
		m_objects.put(new OID(BASE + ".3.0"), new OctetString("DEVICE-1"));

		// Port 0 lets the system pick a free UDP port; the chosen one is read back from
		// getListenAddress for the property.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		m_agent = new Snmp(transport);
		m_agent.addCommandResponder(new CommandResponder()
		{
			@Override
			public void processPdu(CommandResponderEvent event)
			{
				answer(event);
			}
		});
		m_agent.listen();
		m_serial = new ServerSocket(0);
		serveSerialLine();

		// These properties are set before the multiplexer is created.
		System.setProperty("css.device.host", "127.0.0.1");
		System.setProperty("css.device.snmp.port", String.valueOf(transport.getListenAddress().getPort()));
		System.setProperty("css.device.serial.port", String.valueOf(m_serial.getLocalPort()));
		// The trap port comes from a socket bound to a free port and closed at once, so the
		// multiplexer can bind it afterwards.
		DatagramSocket free = new DatagramSocket(0);
		System.setProperty("css.device.trap.port", String.valueOf(free.getLocalPort()));
		free.close();

		m_multiplexer = new ServiceProtocolMultiplexer();
		// Each row holds a name, an OID with a leading dot and a Byte type tag; cmState and
		// cmChannelNumber are columns with numbered instances, deviceName a scalar read at .0.
		Object[][] table = {
				{ "cmState", "." + BASE + ".1.2", new Byte((byte) 2) },
				{ "cmCause", "." + BASE + ".1.4", new Byte((byte) 2) },
				{ "cmChannelNumber", "." + BASE + ".2.1", new Byte((byte) 2) },
				{ "deviceName", "." + BASE + ".3", new Byte((byte) 4) } };
		// Error 0 means the table was accepted; every later request depends on it.
		assertEquals(0, m_multiplexer.request(1009, new String[] { "deviceOidParName" }, new String[] { "Object[][]" },
				new Object[] { table }).getError());
	}

	@After
	public void tearDown() throws Exception
	{
		m_multiplexer.disconnect();
		m_agent.close();
		m_serial.close();
	}

	/**
	 * Synchronized so requests handled at the same time cannot interleave changes to the TreeMap,
	 * which is not thread-safe.
	 */
	private synchronized void answer(CommandResponderEvent event)
	{
		PDU request = event.getPDU();
		// Copying the request keeps its request ID and bindings, so the reply matches the request
		// and only type and values change.
		PDU response = new PDU(request);
		response.setType(PDU.RESPONSE);
		for (VariableBinding binding : response.getVariableBindings())
		{
			if (request.getType() == PDU.GET)
			{
				Variable value = m_objects.get(binding.getOid());
				// An unknown OID gets noSuchObject in its binding, not an error status.
				binding.setVariable(value != null ? value : Null.noSuchObject);
			}
			else if (request.getType() == PDU.GETNEXT)
			{
				// The cast is needed because the field is typed as Map. higherKey is strictly
				// greater, so from BASE.1.2 it gives BASE.1.2.1 with value 9, and from there
				// BASE.1.2.2.
				OID next = ((TreeMap<OID, Variable>) m_objects).higherKey(binding.getOid());
				if (next == null)
				{
					// Past the last key the OID stays as sent and endOfMibView ends the walk.
					binding.setVariable(Null.endOfMibView);
				}
				else
				{
					binding.setOid(next);
					binding.setVariable(m_objects.get(next));
				}
			}
			else if (request.getType() == PDU.SET)
			{
				// SET stores each value as sent, and the reply echoes the bindings unchanged.
				m_objects.put(binding.getOid(), binding.getVariable());
			}
		}
		try
		{
			// The reply goes through the incoming event's dispatcher with its state reference,
			// which routes it back to the sender.
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** One client at a time: "GET BATTYPE" gives "LEAD ACID", "SET BATEQ ON" gives "OK", anything else an error. */
	private void serveSerialLine()
	{
		// Closing m_serial in tearDown makes accept throw. The catch swallows that, and the loop
		// then ends on isClosed.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (!m_serial.isClosed())
				{
					// try-with-resources closes each client when its input ends, before the next
					// accept.
					try (Socket client = m_serial.accept())
					{
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
						Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.US_ASCII);
						String line;
						while ((line = in.readLine()) != null)
						{
							// Lines are matched exactly; anything else, including a command with
							// extra spaces, gets the error reply.
							String answer = "GET BATTYPE".equals(line) ? "LEAD ACID" : "SET BATEQ ON".equals(line) ? "OK" : "ERROR unknown";
							// Replies end in CRLF and are flushed at once, because the writer
							// buffers and the client waits for a whole line.
							out.write(answer + "\r\n");
							out.flush();
						}
					}
					catch (Exception e)
					{
						// closed
					}
				}
			}
		});
		// Daemon so a thread blocked in accept cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	@Test
	public void readsColumnsAndScalarsAndSets()
	{
		// Request 1006 reads by table name: cmState walks its column into Integer[], deviceName
		// reads the scalar as a String.
		DataObject read = m_multiplexer.request(1006, new String[] { "cmState", "deviceName", "cmCause" },
				new String[] { "Integer[]", "String", "Integer[]" }, null);
		assertEquals(0, read.getError());
		assertArrayEquals(new Integer[] { 9, 3 }, (Integer[]) read.getValue("cmState"));
		// getValues follows the order of the requested names, so index 1 is deviceName.
		assertEquals("DEVICE-1", read.getValues()[1]);
		assertArrayEquals(new Integer[0], (Integer[]) read.getValue("cmCause"));

		// Request 1010 takes the instance suffix through the name.instanceId parameter, so ".2"
		// with "11" writes Integer32 11 to BASE.1.2.2, although the value is given as a String.
		DataObject set = m_multiplexer.request(1010, new String[] { "cmState.instanceId", "cmState" },
				new String[] { "String", "String" }, new Object[] { ".2", "11" });
		assertEquals(0, set.getError());
		assertEquals(new Integer32(11), m_objects.get(new OID(BASE + ".1.2.2")));

		// Request 2017 writes channelNumber into the cmChannelNumber column at instance .1, as the
		// map check shows.
		assertEquals(0, m_multiplexer.request(2017, new String[] { "channelNumber" }, new String[] { "Integer" },
				new Object[] { 5 }).getError());
		assertEquals(new Integer32(5), m_objects.get(new OID(BASE + ".2.1.1")));

		// Request 2015 needs no parameters and writes 1 to RESTART_OID; substring(1) drops its
		// leading dot to form the map key.
		assertEquals(0, m_multiplexer.request(2015, null, null, null).getError());
		assertEquals(new Integer32(1), m_objects.get(new OID(ServiceProtocolMultiplexer.RESTART_OID.substring(1))));

		// A name missing from the table fails the whole request with ERROR_UNKNOWN_NAME.
		assertEquals(ProtocolMultiplexer.ERROR_UNKNOWN_NAME,
				m_multiplexer.request(1006, new String[] { "nothing" }, new String[] { "Integer" }, null).getError());
	}

	@Test
	public void trapsReachTheRegisteredPipe() throws Exception
	{
		final List<String> received = new CopyOnWriteArrayList<String>();
		ProtocolMultiplexer.RealTimeDataPipe pipe = new ProtocolMultiplexer.RealTimeDataPipe()
		{
			@Override
			public void realTimeDataReceived(String[] names, Object[] values)
			{
				received.add(Arrays.toString(names) + Arrays.toString(values));
			}
		};
		// Request 1007 registers the pipe under realTimeDataPipe; 1008 at the end removes it
		// again.
		assertEquals(0, m_multiplexer.request(1007, new String[] { "realTimeDataPipe" }, new String[] { "Object" },
				new Object[] { pipe }).getError());

		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		// A v2c trap must start with sysUpTime and snmpTrapOID. Only the third binding maps to a
		// table name, and the pipe receives it alone, as cmState with value 4.
		trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(5)));
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.6.3.1.1.5.1")));
		trap.add(new VariableBinding(new OID(BASE + ".1.2.2"), new Integer32(4)));
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString("public"));
		target.setVersion(SnmpConstants.version2c);
		target.setAddress(GenericAddress.parse("udp:127.0.0.1/" + System.getProperty("css.device.trap.port")));
		Snmp sender = new Snmp(new DefaultUdpTransportMapping());
		sender.send(trap, target);
		// Traps arrive on another thread, so the test polls for up to 100 × 20 ms = 2 s before
		// asserting.
		for (int i = 0; i < 100 && received.isEmpty(); i++)
		{
			Thread.sleep(20);
		}
		sender.close();
		assertEquals(Arrays.asList("[cmState][4]"), received);
		assertEquals(0, m_multiplexer.request(1008, new String[] { "realTimeDataPipe" }, new String[] { "Object" },
				new Object[] { pipe }).getError());
	}

	@Test
	public void asciiCommandsGoOverTheSerialLine()
	{
		// Before openport there is no serial connection, so the command fails with
		// ERROR_COMMUNICATION.
		assertEquals(ProtocolMultiplexer.ERROR_COMMUNICATION, m_multiplexer.request(22303, new String[] { "type" },
				new String[] { "String" }, null).getError());
		// Request 21000 with openport connects to the serial port from the property set in setUp.
		assertEquals(0, m_multiplexer.request(21000, new String[] { "openport" }, new String[] { "String" }, null).getError());
		// Request 22303 gets the peer's "LEAD ACID" answer back as the value of type.
		assertEquals("LEAD ACID", m_multiplexer.request(22303, new String[] { "type" }, new String[] { "String" }, null)
				.getValue("type"));
		assertEquals(0, m_multiplexer.request(22301, null, null, null).getError());
		// The peer answers this command with "ERROR unknown". That becomes ERROR_DEVICE, with the
		// reply line kept as the error message.
		DataObject refused = m_multiplexer.request(22300, null, null, null);
		assertEquals(ProtocolMultiplexer.ERROR_DEVICE, refused.getError());
		assertEquals("ERROR unknown", refused.getErrorMessage());
		// The probe succeeds while the socket from setUp is listening.
		assertTrue(m_multiplexer.probeSerialLine());
	}

	@Test
	public void noSerialLineMeansNoProbe() throws Exception
	{
		// port 1: nothing listens there, and no local connection can take it as its own port
		System.setProperty("css.device.serial.port", "1");
		// The multiplexer was built while the property named a listening port, so probeSerialLine
		// must read the property again when called.
		assertFalse(m_multiplexer.probeSerialLine());
	}
}
