package css.device.common.screens;

import css.core.service.DataObject;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.util.CssLogger;

/**
 * VLAN screen maker: reads the device's VLAN settings over SNMP on open, and Apply sets the
 * changed ones (1010) and reads them back. The VLAN oids live here and are added to the service's
 * oid table when the screen is first built.
 */
public class CommonNewVlanScreenMaker extends GenericScreenMaker
{
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonNewVlanScreenMaker.class);

	/** Operation name of the screen in the Service menu. */
	public static final String SCREEN_NAME = "Vlan Screen";

	// -- Strings for the names of the oids we use
	public static final String sVlanInstanceID = "vlanInstanceID";
	/**
	 * These names are the keys used by the oid table and the rule tables below, and must stay
	 * equal in all of them.
	 */
	public static final String sVlanEnable = "vlanEnable";
	public static final String sVlanId = "vlanId";
	public static final String sVlanPriority = "vlanPriority";

	/**
	 * VLAN table of the comparators: one row per interface; vlanEnable 1 = enabled, 2 = disabled,
	 * vlanId 1..4094, vlanPriority 0..7 (type 2 = INTEGER).
	 */
	public static final Object[][] VLAN_OID_TABLE =
	{
		{sVlanInstanceID,   ".1.3.6.1.4.1.161.3.6.60.2.1.1.1000",   new Byte((byte)2)},
		{sVlanEnable,       ".1.3.6.1.4.1.161.3.6.60.2.1.1.2",      new Byte((byte)2)},
		{sVlanId,           ".1.3.6.1.4.1.161.3.6.60.2.1.1.3",      new Byte((byte)2)},
		{sVlanPriority,     ".1.3.6.1.4.1.161.3.6.60.2.1.1.4",      new Byte((byte)2)}
	};

	/**
	 * These keys link the command, listener and updater rows.
	 */
	private static final int GET_VLAN = 1;
	private static final int SET_VLAN_ENABLE = 2;
	private static final int SET_VLAN_ID = 3;
	private static final int SET_VLAN_PRIORITY = 4;
	/** Listener-only key: the validity check that stops Apply. */
	private static final int CHECK_INPUT = 5;

	/**
	 * Must equal the name of the public Apply button field in CommonNewVlanScreen.
	 */
	private static final String sApplyBtnField = "m_applyBtn";

	public CommonNewVlanScreenMaker()
	{
		LOG.enter("CommonNewVlanScreenMaker");
		m_screenName = SCREEN_NAME;
		m_sessionType = "Vlan Session";
		m_gui = new CommonNewVlanScreen();
		m_screenSize_X = 400;
		m_screenSize_Y = 260;

		// Each set row sends {instance, value} as strings, in the order the screen's get methods
		// return them.
		m_cmdHandlerRulesTable = new Object[][]
		{
			{ new Integer(GET_VLAN),
				new String[] { sVlanInstanceID, sVlanEnable, sVlanId, sVlanPriority },
				new String[] { "Integer[]", "Integer[]", "Integer[]", "Integer[]" },
				new Integer(ServiceProtocolMultiplexer.READ_OBJECTS) },
			{ new Integer(SET_VLAN_ENABLE),
				new String[] { sVlanEnable + ".instanceId", sVlanEnable },
				new String[] { "String", "String" },
				new Integer(ServiceProtocolMultiplexer.SET_OBJECTS) },
			{ new Integer(SET_VLAN_ID),
				new String[] { sVlanId + ".instanceId", sVlanId },
				new String[] { "String", "String" },
				new Integer(ServiceProtocolMultiplexer.SET_OBJECTS) },
			{ new Integer(SET_VLAN_PRIORITY),
				new String[] { sVlanPriority + ".instanceId", sVlanPriority },
				new String[] { "String", "String" },
				new Integer(ServiceProtocolMultiplexer.SET_OBJECTS) }
		};

		// Apply: the check stops the press when the input is invalid; each set runs only when its
		// value changed; the settings are then read back.
		m_guiListenerRulesTable = new Object[][]
		{
			// Listener ID      Field                           Dependency      IsListerToBeExecuted ?      Listener Method     Listener return value check
			{ "INI",            new Integer(GET_VLAN),          null,           null,                       null,               null },
			{ sApplyBtnField,   new Integer(CHECK_INPUT),       Boolean.TRUE,   "isInputValid",             null,               Boolean.TRUE },
			{ sApplyBtnField,   new Integer(SET_VLAN_ENABLE),   Boolean.TRUE,   "isVlanEnableChanged",      "getVlanEnable",    null },
			{ sApplyBtnField,   new Integer(SET_VLAN_ID),       Boolean.TRUE,   "isVlanIdChanged",          "getVlanId",        null },
			{ sApplyBtnField,   new Integer(SET_VLAN_PRIORITY), Boolean.TRUE,   "isVlanPriorityChanged",    "getVlanPriority",  null },
			{ sApplyBtnField,   new Integer(GET_VLAN),          null,           null,                       null,               null }
		};

		// All three sets report to updateVlanSet. Only GET_VLAN refreshes the shown values.
		m_guiUpdaterRulesTable = new Object[][]
		{
			// Update Code                      Method              Update Dependency
			{ new Integer(GET_VLAN),            "updateVlan",       new String[] { "-1" } },
			{ new Integer(SET_VLAN_ENABLE),     "updateVlanSet",    new String[] { "-2" } },
			{ new Integer(SET_VLAN_ID),         "updateVlanSet",    new String[] { "-2" } },
			{ new Integer(SET_VLAN_PRIORITY),   "updateVlanSet",    new String[] { "-2" } }
		};
		LOG.exit("CommonNewVlanScreenMaker");
	}

	/**
	 * Adds the VLAN oids to the service's oid table, then builds the screen.
	 */
	@Override
	public void buildService()
	{
		LOG.enter("buildService");
		// Registered before super.buildService, so the oids exist when the screen first reads
		// them. A failure is only logged and the screen is still built.
		DataObject result = ServiceProtocolMultiplexer.getServiceProtocolMultiplexer().request(ServiceProtocolMultiplexer.BUILD_SERVICE,
			new String[] { "deviceOidParName" }, new String[] { "Object[][]" }, new Object[] { VLAN_OID_TABLE });
		if (result.getError() != 0)
		{
			LOG.error("buildService - unable to register the VLAN oids: " + result.getError());
		}
		super.buildService();
		LOG.exit("buildService");
	}
}
