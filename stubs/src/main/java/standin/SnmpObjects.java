/*
 * Stands in for the device: the SNMP objects of the simulated device (the version objects, the
 * rows of its OID tables, restart) and what a SET of one of them does to the device's state.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.smi.Variable;

import css.device.cm.tables.CmOidTable;
import css.device.cm.tables.GrvOidTable;

/**
 * Fills the stand-in's SNMP tree from the device's OID tables (columns with rows .1..n, scalars
 * .0) and applies SETs: requested states, restart.
 */
final class SnmpObjects
{
	/** Restart object (ServiceProtocolMultiplexer.RESTART_OID without the leading dot). */
	static final String RESTART = "1.3.6.1.4.1.161.3.10.1.1.0";
	static final String GRV_MODE = oid(GrvOidTable.GRV_OID_TABLE, "convCMGen2GRVMode");
	static final String GRV_STATE = oid(GrvOidTable.GRV_OID_TABLE, GrvOidTable.sConvCMGen2State);

	/** Comparator states (status panel): 6 disabled, 9 normal, 11 service; equipment 2 critical, 3 enabled. */
	private static final int CM_NORMAL = 9, EQ_CRITICAL = 2, EQ_ENABLED = 3, NO_REASON = 1, LINK_DOWN = 2,
			REQUESTED_BY_USER = 2;

	/** The Vlan screen's own OID table (read once; left out when that screen class is missing). */
	private static final Object[][] VLAN_OID_TABLE = vlanTable();

	private SnmpObjects()
	{
	}

	/** @return name -> dotted OID (no leading dot) of the device's tables */
	static Map<String, String> names(DeviceStandIn device)
	{
		Map<String, String> names = new LinkedHashMap<String, String>();
		List<Object[][]> tables = new ArrayList<Object[][]>();
		if (device.isGrv())
		{
			tables.add(GrvOidTable.GRV_OID_TABLE);
		}
		else if (!device.isVpm())
		{
			tables.add(CmOidTable.CM_OID_TABLE);
		}
		if (!device.isVpm())
		{
			tables.add(VLAN_OID_TABLE);
		}
		for (Object[][] table : tables)
		{
			for (Object[] row : table)
			{
				names.put((String) row[0], strip((String) row[1]));
			}
		}
		return names;
	}

	/** Puts every object with its start value. */
	static void fill(DeviceStandIn device)
	{
		SnmpAgent snmp = device.snmp();
		// Configuration (channel number, VLANs) survives a restart; the rest starts over.
		Map<String, Variable> kept = new LinkedHashMap<String, Variable>();
		for (Map.Entry<String, String> column : names(device).entrySet())
		{
			if (column.getKey().endsWith("ChannelNumber") || column.getKey().startsWith("vlan"))
			{
				for (int n = 1; n <= 2; n++)
				{
					Variable value = snmp.get(column.getValue() + "." + n);
					if (value != null)
					{
						kept.put(column.getValue() + "." + n, value);
					}
				}
			}
		}
		snmp.clear("1.3.6.1.4.1");
		for (Map.Entry<String, String> version : device.versionValues().entrySet())
		{
			snmp.put(strip(version.getKey()), version.getValue());
		}
		snmp.put(RESTART, 0);
		for (Map.Entry<String, String> column : names(device).entrySet())
		{
			String name = column.getKey();
			String oid = column.getValue();
			if (name.endsWith("RedundantAgentState"))
			{
				snmp.put(oid + ".0", 1);
				continue;
			}
			int rows = name.contains("SubSite") ? DeviceStandIn.SUBSITES : name.startsWith("vlan") ? 2 : 1;
			for (int n = 1; n <= rows; n++)
			{
				if (name.endsWith("ComparatorName"))
				{
					snmp.put(oid + "." + n, device.getDeviceName() + " comparator " + n);
				}
				else
				{
					snmp.put(oid + "." + n, startValue(device, name, n));
				}
			}
		}
		for (Map.Entry<String, Variable> value : kept.entrySet())
		{
			snmp.put(value.getKey(), value.getValue());
		}
	}

	private static int startValue(DeviceStandIn device, String name, int n)
	{
		if (name.endsWith("InstanceID") || name.endsWith("ChannelNumber") || name.equals("vlanEnable"))
		{
			return name.equals("vlanEnable") ? 2 - n : n;
		}
		if (name.equals("convCMGen2GRVMode"))
		{
			return DeviceStandIn.GRV_ANALOG;
		}
		if (name.equals("vlanId"))
		{
			return 100 * n;
		}
		if (name.endsWith("Cause"))
		{
			return NO_REASON;
		}
		if (name.endsWith("State"))
		{
			boolean comparator = name.matches("(cm|convCM|convCMGen2)(Requested)?State");
			return comparator ? CM_NORMAL : EQ_ENABLED;
		}
		return name.equals("batteryType") || name.equals("sPowerSupplyType") ? 1 : 0;
	}

	/** Applies a SET the agent accepted. */
	static void set(DeviceStandIn device, String oid, Variable value)
	{
		if (RESTART.equals(oid))
		{
			if (value.toInt() == 1)
			{
				device.reset();
				device.push(FspServer.RESETTING);
				device.statusChanged();
				device.push(FspServer.MODE);
			}
			return;
		}
		String name = nameOf(device, oid);
		if (name != null && name.endsWith("RequestedState"))
		{
			String instance = oid.substring(names(device).get(name).length());
			String base = name.substring(0, name.length() - "RequestedState".length());
			SnmpAgent snmp = device.snmp();
			snmp.put(names(device).get(base + "State") + instance, value.toInt());
			snmp.put(names(device).get(base + "Cause") + instance, REQUESTED_BY_USER);
			trap(device, oid);
			device.push(FspServer.MODE);
		}
	}

	/** The subsite's SNMP state follows its link: a failed link is a critical malfunction (and a trap). */
	static void subsiteChanged(DeviceStandIn device, int subsite)
	{
		int fsp = device.getSubsiteState(subsite);
		boolean failed = fsp == DeviceStandIn.SS_IP_LINK_FAILED || fsp == DeviceStandIn.SS_ANALOG_LINK_FAILED;
		String prefix = device.isGrv() ? "convCMGen2SubSite" : "conv".equals(device.getKind()) ? "convCMSubSite"
				: "cmSubSite";
		String state = names(device).get(prefix + "State");
		if (state == null)
		{
			return;
		}
		int wanted = failed ? EQ_CRITICAL : EQ_ENABLED;
		if (device.snmp().getInt(state + "." + subsite) != wanted)
		{
			device.snmp().put(state + "." + subsite, wanted);
			device.snmp().put(names(device).get(prefix + "Cause") + "." + subsite, failed ? LINK_DOWN : NO_REASON);
			trap(device, state + "." + subsite);
		}
	}

	/**
	 * Sends a trap for a changed object: the InstanceID, State, Cause (and RequestedState) objects
	 * of its row, or the object alone.
	 */
	static void trap(DeviceStandIn device, String oid)
	{
		String name = nameOf(device, oid);
		Map<String, String> names = names(device);
		if (name == null || !name.endsWith("State") || name.endsWith("RedundantAgentState"))
		{
			device.snmp().sendTrap(oid);
			return;
		}
		String instance = oid.substring(names.get(name).length());
		String base = name.substring(0, name.length() - (name.endsWith("RequestedState") ? 14 : 5));
		List<String> oids = new ArrayList<String>();
		for (String part : new String[] {"InstanceID", "State", "Cause", "RequestedState"})
		{
			String column = names.get(base + part);
			if (column != null && device.snmp().get(column + instance) != null)
			{
				oids.add(column + instance);
			}
		}
		device.snmp().sendTrap(oids.toArray(new String[oids.size()]));
	}

	/** @return the table name whose column holds the instance OID, or null */
	private static String nameOf(DeviceStandIn device, String oid)
	{
		String found = null;
		for (Map.Entry<String, String> column : names(device).entrySet())
		{
			String prefix = column.getValue() + ".";
			if (oid.startsWith(prefix) && oid.indexOf('.', prefix.length()) < 0
					&& (found == null || column.getValue().length() > names(device).get(found).length()))
			{
				found = column.getKey();
			}
		}
		return found;
	}

	private static Object[][] vlanTable()
	{
		try
		{
			return (Object[][]) Class.forName("css.device.common.screens.CommonNewVlanScreenMaker")
					.getField("VLAN_OID_TABLE").get(null);
		}
		catch (ReflectiveOperationException | LinkageError e)
		{
			System.err.println("stand-in: no Vlan objects: " + e);
			return new Object[0][];
		}
	}

	private static String oid(Object[][] table, String name)
	{
		for (Object[] row : table)
		{
			if (name.equals(row[0]))
			{
				return strip((String) row[1]);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static String strip(String oid)
	{
		return oid.startsWith(".") ? oid.substring(1) : oid;
	}
}
