/*
 * Builds the command-handler, GUI-listener and GUI-updater rule tables for a
 * TrunkCmStatusPanelScreen, all inside the constructor. The tables are positional Object[][]
 * arrays. The first maps a notification code to field names, type names and an update-method code,
 * the second lists listener rows per code, and the third names the updater method per code. Each
 * of the nine codes used here appears in all three tables. Every updater is a plain name constant,
 * so no reflective lookup or exception handling is needed.
 */
package css.device.cm.screens;

import css.core.util.CssLogger;

/**
 * It create the Trunk GUI mapping Tables
 *
 */
public class TrunkCmStatusPanelScreenMaker extends CommonCmStatusPanelScreenMaker
{
	/**
	 * Class-wide logger used for the constructor's enter and exit calls.
	 */
	final static CssLogger LOG = CssLogger.getCssLogger(TrunkCmStatusPanelScreenMaker.class);
	/**
	 * Constructor
	 */
	public TrunkCmStatusPanelScreenMaker()
	{
		
		// Entry and exit are logged under the name "CmStatusPanelScreenMaker".
		LOG.enter("CmStatusPanelScreenMaker");
			
		// Pairs these tables with the trunk screen, which fixes the comparator, power supply and
		// fan rows and 32 subsites.
		m_gui = new TrunkCmStatusPanelScreen();
		
		// Each row holds a code, field names, the same number of type names and an update-method
		// code. Code 5, for example, pairs cmFanInstanceID, cmFanState and cmFanCause with three
		// "Integer[]" types. Code 6 alone uses "String" types and update code 1010, and 10002 has
		// null field arrays.
		Object[][] cmStatusPanelCmdHndlrTable =
		{		
			//  Notification                                                                                                        Update handler
			//  Code                        Field                                                                                       Field                                                               Update method
			//  ----                        -----                                                                                       ------                                                              -------------
			{   new Integer(10001),         new String [] {"realTimeDataPipe"},                                 new String [] {"Object"},                       new Integer(1007)       },
			{   new Integer(1),             new String [] {"cmComparatorName"},                                 new String [] {"String[]"},                     new Integer(1006)       },
			{   new Integer(2),             new String [] {"cmInstanceID", "cmState", "cmCause", "cmRequestedState"},
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]", "Integer[]"},    
                                                                                                                new Integer(1006)       },
			{   new Integer(4),             new String [] {"cmPwrSupplyInstanceID", "cmPwrSupplyState", "cmPwrSupplyCause"},    
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]"},    
                                                                                                                new Integer(1006)       },
			{   new Integer(5),             new String [] {"cmFanInstanceID", "cmFanState", "cmFanCause"},    
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]"},    
                                                                                                                new Integer(1006)       },
            {   new Integer(8),             new String [] {"sCmRedundantAgentState"},                    new String [] {"Integer[]"},             new Integer(1006)       },
			{   new Integer(3),             new String [] {"cmSubSiteInstanceID", "cmSubSiteState", "cmSubSiteCause"},
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]"},
                                                                                                                new Integer(1006)       },
			{   new Integer(6),             new String [] {"cmRequestedState.instanceId", "cmRequestedState"},                  
                                                                                                                new String [] {"String", "String"},             
                                                                                                                new Integer(1010)       },
			{ 	new Integer(10002),			null,                                                               null,                                       	
                                                                                                                new Integer(1008)      	}
		};
	
		// Columns follow the header above. Code 3's INI row is the only INI row that names a
		// method, sIsActiveMethod, in the IsListerToBeExecuted column. The X row for 10002 and the
		// combo-box row for 6 name both a check method and a listener method. Six codes (1, 2, 4,
		// 5, 8 and 3) get a second row on sCmGenericListenerField.
		Object[][] cmStatusPanelGuiLstnrTable =
		{		
			// Listener ID  Field                               		  	Dependency     		                            IsListerToBeExecuted ?        			Listener Method             Listener return value check
			// -----------  -----                               		  	----------     		                            ----------------------        			---------------             --------------------------
	
			{   "INI",      new Integer(10001),                     null,     		      	                           	null,               	        null,                       Boolean.TRUE    						   },
			{   "INI",      new Integer(1),                    		null,                                               null,               	        null,                       null            						   },
			{   "INI",      new Integer(2),                    		null,                                               null,               	        null,                       null            						   },
			{   "INI",      new Integer(4),                    		null,                                               null,               	        null,                       null            						   },
			{   "INI",      new Integer(5),                    		null,                                               null,               	        null,                       null            						   },
			{   "INI",      new Integer(8),                    		null,                                               null,               	        null,                       Boolean.TRUE           					   },
			{   "INI",      new Integer(3),                    		Boolean.TRUE,                                   	sIsActiveMethod,               	null,                       null            						   },
			{   "X",        new Integer(10002),                 	Boolean.TRUE,                  						sIsLogClosedMethod,           	sCloseScreenMethod,        	null            						   },
			{   sCmReqStateComboBoxField, new Integer(6),       	Boolean.TRUE,                  						sIsSetRequiredMethod,          	sGetCmReqStateMethod,       null            						   },
			{	sCmGenericListenerField,	new Integer(1),			null,												null,							null,						null									},
			{	sCmGenericListenerField,	new Integer(2),			null,												null,							null,						null									},
			{	sCmGenericListenerField,	new Integer(4),			null,												null,							null,						null									},
			{	sCmGenericListenerField,	new Integer(5),			null,												null,							null,						null									},
			{	sCmGenericListenerField,	new Integer(8),			null,												null,							null,						null									},
			{	sCmGenericListenerField,	new Integer(3),			null,												null,							null,						null									}
		};				  
	
		// Each code maps to a static updater-method name and a one-element dependency array;
		// 10001, 6 and 10002 use "-2" and the rest "-1". Code 2 uses sUpdateCmParamsMethod, where
		// the GRV maker builds a ComparatorTab method name.
		Object[][] cmStatusPanelGuiUpdtrTable =
		{
			// Update Code      Method                                          Update Dependency
			// -----------      ------                                          -----------------
			{   new Integer(10001),     sUpdateRegistrationMethod,          new String[] {"-2"}    },
			{   new Integer(1),         sGetInitialCmDataMethod,            new String[] {"-1"}    },
			{   new Integer(2),         sUpdateCmParamsMethod,                  new String[] {"-1"}    },
			{   new Integer(4),         sUpdatePSParamsMethod,            new String[] {"-1"}    },
			{   new Integer(5),         sUpdateFanParamsMethod,            new String[] {"-1"}    },
			{   new Integer(3),         sUpdateSSParamsMethod,            new String[] {"-1"}    },
			{   new Integer(6),         sUpdateCmReqStateMethod,                 new String[] {"-2"}    },
			{   new Integer(8),         sUpdateCmRedAgentMethod,                 new String[] {"-1"}    },
			{   new Integer(10002),     sUpdateDeRegistrationMethod,        new String[] {"-2"}    }
		};
	
		// All three arrays are fully built before these assignments, and with no checked
		// exceptions in play the three tables are set together at the end.
		m_cmdHandlerRulesTable = cmStatusPanelCmdHndlrTable;
		m_guiUpdaterRulesTable = cmStatusPanelGuiUpdtrTable;
		m_guiListenerRulesTable = cmStatusPanelGuiLstnrTable;
		LOG.exit("CmStatusPanelScreenMaker");
	}
}// end TrunkCmStatusPanelScreenMaker class
