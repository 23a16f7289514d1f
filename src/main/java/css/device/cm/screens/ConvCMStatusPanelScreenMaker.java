/*
 * Fills the three rule tables for the conventional comparator screen: which notification codes
 * fetch which oid fields with which value types, which listeners run on each code and under which
 * check, and which screen method takes each code's result. The tables are linked only by the
 * integer codes in their first or second column. The screen object is created first, then the
 * tables are built and stored in fields inherited from CommonCmStatusPanelScreenMaker. Oid names
 * come from the CmOidTable constants this class implements, and method names come from the
 * inherited s...Method fields.
 */
package css.device.cm.screens;

import css.core.util.CssLogger;
import css.device.cm.tables.CmOidTable;

/**
 * Builds the rule tables of the conventional comparator's status panel: the trunk layout (with the
 * fan, subsites read only from the active comparator) on the conventional oid names of
 * CmOidTable, and a 64-subsite screen.
 */
public class ConvCMStatusPanelScreenMaker extends CommonCmStatusPanelScreenMaker implements CmOidTable
{
	private static final CssLogger LOG = CssLogger.getCssLogger(ConvCMStatusPanelScreenMaker.class);

	public ConvCMStatusPanelScreenMaker()
	{
		LOG.enter("ConvCMStatusPanelScreenMaker");
		// The GUI is a ConvCmStatusPanelScreen, whose rows are comparator, power supply and fan.
		// Those rows line up with the comparator, power supply and fan reads under codes 2, 4 and
		// 5 below.
		m_gui = new ConvCmStatusPanelScreen();

		// Each row holds a notification code, the oid names to read, their value types by
		// position, and an update-method number that is kept as given. The name and type arrays
		// are parallel and must match in length and order. Code 2 reads four Integer arrays,
		// including the requested state. Code 6 instead reads two Strings, one of them the
		// requested-state name with an instanceId suffix. Code 10002 reads nothing.
		Object[][] cmStatusPanelCmdHndlrTable =
		{
			//  Notification                Field                                                               Field                                       Update method
			{   new Integer(10001),         new String [] {"realTimeDataPipe"},                                 new String [] {"Object"},                   new Integer(1007)   },
			{   new Integer(1),             new String [] {sConvCMComparatorName},                              new String [] {"String[]"},                 new Integer(1006)   },
			{   new Integer(2),             new String [] {sConvCMInstanceID, sConvCMState, sConvCMCause, sConvCMRequestedState},
			                                                                                                    new String [] {"Integer[]", "Integer[]", "Integer[]", "Integer[]"},
			                                                                                                                                                new Integer(1006)   },
			{   new Integer(4),             new String [] {sCmPwrSupplyInstanceID, sCmPwrSupplyState, sCmPwrSupplyCause},
			                                                                                                    new String [] {"Integer[]", "Integer[]", "Integer[]"},
			                                                                                                                                                new Integer(1006)   },
			{   new Integer(5),             new String [] {sCmFanInstanceID, sCmFanState, sCmFanCause},
			                                                                                                    new String [] {"Integer[]", "Integer[]", "Integer[]"},
			                                                                                                                                                new Integer(1006)   },
			{   new Integer(8),             new String [] {sConvCMRedundantAgentState},                         new String [] {"Integer[]"},                new Integer(1006)   },
			{   new Integer(3),             new String [] {sConvCMSubSiteInstanceID, sConvCMSubSiteState, sConvCMSubSiteCause},
			                                                                                                    new String [] {"Integer[]", "Integer[]", "Integer[]"},
			                                                                                                                                                new Integer(1006)   },
			{   new Integer(6),             new String [] {sConvCMRequestedState + ".instanceId", sConvCMRequestedState},
			                                                                                                    new String [] {"String", "String"},         new Integer(1010)   },
			{   new Integer(10002),         null,                                                               null,                                       new Integer(1008)   }
		};

		// Code 3 runs its INI listener only when the comparator is the active one, as on trunk.
		Object[][] cmStatusPanelGuiLstnrTable =
		{
			// Listener ID              Field                   Dependency      IsListerToBeExecuted ?  Listener Method         Listener return value check
			{   "INI",                  new Integer(10001),     null,           null,                   null,                   Boolean.TRUE    },
			{   "INI",                  new Integer(1),         null,           null,                   null,                   null            },
			{   "INI",                  new Integer(2),         null,           null,                   null,                   null            },
			{   "INI",                  new Integer(4),         null,           null,                   null,                   null            },
			{   "INI",                  new Integer(5),         null,           null,                   null,                   null            },
			{   "INI",                  new Integer(8),         null,           null,                   null,                   Boolean.TRUE    },
			{   "INI",                  new Integer(3),         Boolean.TRUE,   sIsActiveMethod,        null,                   null            },
			{   "X",                    new Integer(10002),     Boolean.TRUE,   sIsLogClosedMethod,     sCloseScreenMethod,     null            },
			{   sCmReqStateComboBoxField, new Integer(6),       Boolean.TRUE,   sIsSetRequiredMethod,   sGetCmReqStateMethod,   null            },
			{   sCmGenericListenerField, new Integer(1),        null,           null,                   null,                   null            },
			{   sCmGenericListenerField, new Integer(2),        null,           null,                   null,                   null            },
			{   sCmGenericListenerField, new Integer(4),        null,           null,                   null,                   null            },
			{   sCmGenericListenerField, new Integer(5),        null,           null,                   null,                   null            },
			{   sCmGenericListenerField, new Integer(8),        null,           null,                   null,                   null            },
			{   sCmGenericListenerField, new Integer(3),        Boolean.TRUE,   sIsActiveMethod,        null,                   null            }
		};

		// Pairs each code with the screen method that receives its data; the dependency strings
		// are kept as given. The same codes appear in all three tables, so a code added to one
		// needs matching rows in the others. Codes 10001, 6 and 10002 carry -2, and the rest carry
		// -1.
		Object[][] cmStatusPanelGuiUpdtrTable =
		{
			// Update Code              Method                          Update Dependency
			{   new Integer(10001),     sUpdateRegistrationMethod,      new String[] {"-2"}    },
			{   new Integer(1),         sGetInitialCmDataMethod,        new String[] {"-1"}    },
			{   new Integer(2),         sUpdateCmParamsMethod,          new String[] {"-1"}    },
			{   new Integer(4),         sUpdatePSParamsMethod,          new String[] {"-1"}    },
			{   new Integer(5),         sUpdateFanParamsMethod,         new String[] {"-1"}    },
			{   new Integer(3),         sUpdateSSParamsMethod,          new String[] {"-1"}    },
			{   new Integer(6),         sUpdateCmReqStateMethod,        new String[] {"-2"}    },
			{   new Integer(8),         sUpdateCmRedAgentMethod,        new String[] {"-1"}    },
			{   new Integer(10002),     sUpdateDeRegistrationMethod,    new String[] {"-2"}    }
		};

		// The inherited fields are assigned only after all three tables are fully built.
		m_cmdHandlerRulesTable = cmStatusPanelCmdHndlrTable;
		m_guiUpdaterRulesTable = cmStatusPanelGuiUpdtrTable;
		m_guiListenerRulesTable = cmStatusPanelGuiLstnrTable;
		LOG.exit("ConvCMStatusPanelScreenMaker");
	}
}// end ConvCMStatusPanelScreenMaker class
