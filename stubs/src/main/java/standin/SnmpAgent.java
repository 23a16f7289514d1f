/*
 * Stands in for the device: a plain SNMP v2c agent of the device stand-in. It answers GET, GETNEXT
 * and SET from the stand-in's simulated object tree and sends v2c traps to the program's trap port.
 */
package standin;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMP side of the stand-in: the object tree, its requests and its traps.
 */
public class SnmpAgent implements CommandResponder
{
	private static final OID TRAP_OID = new OID("1.3.6.1.4.1.161.3.99.1");

	private final TreeMap<OID, Variable> m_objects = new TreeMap<OID, Variable>();
	private final Snmp m_snmp;
	private final String m_host;
	private final int m_trapPort;
	private BiConsumer<OID, Variable> m_setListener = (oid, value) -> { };

	public SnmpAgent(String host, int port, int trapPort) throws IOException
	{
		m_host = host;
		m_trapPort = trapPort;
		m_snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(host + "/" + port)));
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
	}

	/** Called after every accepted SET, so the stand-in can apply the change to its state. */
	public void setSetListener(BiConsumer<OID, Variable> listener)
	{
		m_setListener = listener;
	}

	public synchronized void put(String oid, Variable value)
	{
		m_objects.put(new OID(oid), value);
	}

	public void put(String oid, int value)
	{
		put(oid, new Integer32(value));
	}

	public void put(String oid, String value)
	{
		put(oid, new OctetString(value));
	}

	public synchronized Variable get(String oid)
	{
		return m_objects.get(new OID(oid));
	}

	public synchronized int getInt(String oid)
	{
		Variable v = m_objects.get(new OID(oid));
		return v == null ? 0 : v.toInt();
	}

	/** Removes every object under the given prefix. */
	public synchronized void clear(String prefix)
	{
		OID p = new OID(prefix);
		m_objects.keySet().removeIf(o -> o.startsWith(p));
	}

	@Override
	public void processPdu(CommandResponderEvent event)
	{
		// Requests are answered whatever community string they carry, while a v2c agent as the
		// SNMP standard describes it checks the community before answering.
		PDU request = event.getPDU();
		if (request == null || request.getType() == PDU.TRAP || request.getType() == PDU.RESPONSE)
		{
			return;
		}
		PDU response = new PDU();
		response.setType(PDU.RESPONSE);
		response.setRequestID(request.getRequestID());
		int index = 0;
		for (VariableBinding vb : request.getVariableBindings())
		{
			index++;
			response.add(answer(request.getType(), vb, response, index));
		}
		try
		{
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(),
					response, event.getMaxSizeResponsePDU(), event.getStateReference(),
					new StatusInformation());
		}
		catch (Exception e)
		{
			System.err.println("stand-in: SNMP response failed: " + e);
		}
		event.setProcessed(true);
	}

	private VariableBinding answer(int type, VariableBinding vb, PDU response, int index)
	{
		OID oid = vb.getOid();
		synchronized (this)
		{
			if (type == PDU.GETNEXT)
			{
				Map.Entry<OID, Variable> next = m_objects.higherEntry(oid);
				return next == null ? new VariableBinding(oid, Null.endOfMibView)
						: new VariableBinding(next.getKey(), next.getValue());
			}
			Variable current = m_objects.get(oid);
			if (type == PDU.SET)
			{
				if (current == null || current.getSyntax() != vb.getVariable().getSyntax())
				{
					response.setErrorStatus(current == null ? PDU.noCreation : PDU.wrongType);
					response.setErrorIndex(index);
					return vb;
				}
				// Each binding is stored as soon as it passes its own check. A later binding that
				// fails therefore leaves the earlier ones changed and already passed to the
				// listener. A standard SET applies all of its bindings or none.
				m_objects.put(oid, vb.getVariable());
			}
			else if (current == null)
			{
				return new VariableBinding(oid, Null.noSuchObject);
			}
		}
		if (type == PDU.SET)
		{
			m_setListener.accept(oid, vb.getVariable());
			return vb;
		}
		return new VariableBinding(oid, get(oid.toDottedString()));
	}

	/** Sends a v2c trap carrying the given objects and their current values. */
	public void sendTrap(String... oids)
	{
		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		// The uptime is always sent as 0 here, where a standard agent reports the time since it
		// started.
		trap.add(new VariableBinding(SnmpConstants.sysUpTime, new org.snmp4j.smi.TimeTicks(0)));
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, TRAP_OID));
		for (String oid : oids)
		{
			trap.add(new VariableBinding(new OID(oid), get(oid)));
		}
		CommunityTarget target = new CommunityTarget(new UdpAddress(m_host + "/" + m_trapPort),
				new OctetString("public"));
		target.setVersion(SnmpConstants.version2c);
		try
		{
			m_snmp.send(trap, target);
		}
		catch (IOException e)
		{
			System.err.println("stand-in: trap not sent: " + e);
		}
	}

	public void close() throws IOException
	{
		m_snmp.close();
	}
}
