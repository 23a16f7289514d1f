/*
 * Fills the three rule tables inherited from CommonCmStatusPanelScreenMaker for a
 * GRVCmStatusPanelScreen. The first maps a notification code to data field names, their type names
 * and an update-method code. The second lists GUI listener rows per code, and the third names the
 * GUI updater method for each code. The tables are plain Object[][] arrays whose column positions
 * carry the meaning, so rows must keep the column order given in each table's header comment. The
 * constructor does all the work; apart from it there is only the logger.
 */
package css.device.cm.screens;

import css.core.util.CssLogger;

public class GRVCmStatusPanelScreenMaker extends CommonCmStatusPanelScreenMaker
{
    /**
     * Class-wide logger; the constructor wraps its work in enter and exit calls under the class
     * name.
     */
    final static CssLogger LOG = CssLogger.getCssLogger(GRVCmStatusPanelScreenMaker.class);
    
    /**
     * GRVCmStatusPanelScreenMaker constructor
     */
    public GRVCmStatusPanelScreenMaker()
    {
        LOG.enter("GRVCmStatusPanelScreenMaker");
        // Binds this maker to the GRV screen variant; the tables below refer to screen members
        // only through name constants such as sComparatorTabField, not through references.
        m_gui = new GRVCmStatusPanelScreen();
        // Each row holds a code, field names, type names and an update-method code, and in every
        // row the field and type arrays have equal length: code 2 lists four fields and four
        // "Integer[]" types. Code 6 alone uses "String" types and update code 1010. The 10002 row
        // carries no fields, so both arrays are null. Codes 9, 7 and 10 have rows here that the
        // trunk maker's table does not.
        Object[][] cmStatusPanelCmdHndlrTable =
        {		
            //  Notification                                                                                                        Update handler
            //  Code                        Field                                                                                       Field                                                               Update method
            //  ----                        -----                                                                                       ------                                                              -------------
            {   new Integer(10001),         new String [] {"realTimeDataPipe"},                                 new String [] {"Object"},                       new Integer(1007)       },
            {   new Integer(1),             new String [] {"convCMGen2ComparatorName"},                         new String [] {"String[]"},                     new Integer(1006)       },
            {   new Integer(2),             new String [] {"convCMGen2InstanceID", "convCMGen2State", "convCMGen2Cause", "convCMGen2RequestedState"},        
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]", "Integer[]"},    
                                                                                                                new Integer(1006)       },
            {   new Integer(4),             new String [] {"cmPwrSupplyInstanceID", "cmPwrSupplyState", "cmPwrSupplyCause"},    
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]"},    
                                                                                                                new Integer(1006)       },
            {   new Integer(8),             new String [] {"convCMGen2RedundantAgentState"},                    new String [] {"Integer[]"},                    new Integer(1006)       },
            {   new Integer(3),             new String [] {"convCMGen2SubSiteInstanceID", "convCMGen2SubSiteState", "convCMGen2SubSiteCause"},
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]"},
                                                                                                                new Integer(1006)       },
		    {   new Integer(6),             new String [] {"convCMGen2RequestedState.instanceId", "convCMGen2RequestedState"},                  
                                                                                                                new String [] {"String", "String"},             
                                                                                                                new Integer(1010)       },
            {   new Integer(9),             new String [] {"brPlatStnCtrlBrdInstanceID", "brPlatStnCtrlBrdState", "brPlatStnCtrlBrdCause"},    
                                                                                                                new String [] {"Integer[]", "Integer[]", "Integer[]"},
                                                                                                                new Integer(1006)       },
			{	new Integer(7),				new String [] {"convCMGen2InfraLinkInstanceID", "convCMGen2InfraLinkState", "convCMGen2InfraLinkCause"},
																												new String [] {"Integer[]", "Integer[]", "Integer[]"},
                                                                                                                new Integer(1006)		},
            {	new Integer(10),			new String [] {"convCMGen2MainAltInstanceID", "convCMGen2MainAltState", "convCMGen2MainAltCause"},
																												new String [] {"Integer[]", "Integer[]", "Integer[]"},
                                                                                                                new Integer(1006)		}, 
            { 	new Integer(10002),			null,                                                               null,                                       	
                                                                                                                new Integer(1008)      	}
        };
        // Stored straight away, ahead of the updater table, so a failed method lookup further down
        // cannot keep this table from being set.
        m_cmdHandlerRulesTable = cmStatusPanelCmdHndlrTable;
    
        // Six positional columns per row: listener ID ("INI", "X" or a field-name constant),
        // notification code, a Boolean, a check-method name, a listener-method name and a Boolean.
        // Ten codes have an INI row. Nine codes (1, 2, 4, 5, 8, 9, 3, 7, 10) get a second row on
        // sCmGenericListenerField. Only the 10002 and 6 rows name methods, and only 10001 and 8
        // set the last column.
        Object[][] cmStatusPanelGuiLstnrTable =
        {		
            // Listener ID  Dependency
            // -----------  ----------

            {   "INI",      new Integer(10001),                     null,                           null,               	    null,                       Boolean.TRUE    },
            {   "INI",      new Integer(1),                    		null,                           null,               	    null,                       null            },
            {   "INI",      new Integer(2),                    		null,                           null,               	    null,                       null            },
            {   "INI",      new Integer(4),                    		null,                           null,               	    null,                       null            },
            {   "INI",      new Integer(5),                    		null,                           null,               	    null,                       null            },
            {   "INI",      new Integer(8),                    		null,                           null,               	    null,                       Boolean.TRUE    },
            {   "INI",      new Integer(3),                    		null,                           null,               	    null,                       null            },
            {   "INI",      new Integer(9),                    		null,                           null,               	    null,                       null            },
			{	"INI",		new Integer(7),							null,							null,							null,						null		},
            {	"INI",		new Integer(10),						null,							null,							null,						null		},
            { 	"X",        new Integer(10002),                 	Boolean.TRUE,                   sIsLogClosedMethod,             sCloseScreenMethod,         null            },
            {   sCmReqStateComboBoxField, new Integer(6),       	Boolean.TRUE,                   sIsSetRequiredMethod,           sGetCmReqStateMethod,       null            },
            {	sCmGenericListenerField,	new Integer(1),			null,							null,							null,						null		}, 
			{	sCmGenericListenerField,	new Integer(2),			null,							null,							null,						null		},
            {	sCmGenericListenerField,	new Integer(4),			null,							null,							null,						null		},
            {	sCmGenericListenerField,	new Integer(5),			null,							null,							null,						null		},
            {	sCmGenericListenerField,	new Integer(8),			null,							null,							null,						null		},
            {	sCmGenericListenerField,	new Integer(9),			null,							null,							null,						null		},
            {	sCmGenericListenerField,	new Integer(3),			null,							null,							null,						null		},
           	{	sCmGenericListenerField,	new Integer(7),			null,							null,							null,						null		},
            {	sCmGenericListenerField,	new Integer(10),		null,							null,							null,						null		}
        };				  
        // Also set before the try block, so an exception there still leaves this table and the
        // command-handler table in place.
        m_guiListenerRulesTable = cmStatusPanelGuiLstnrTable;
	
        // Class.getMethod throws the checked NoSuchMethodException and SecurityException, so the
        // updater table is built inside this block.
        try
        {
	        // Each row is an update code, an updater method name and a one-element dependency
	        // array; 10001, 6 and 10002 use "-2" and all other rows "-1". The code 2 entry is
	        // sComparatorTabField plus "." plus the name returned by getMethod, "updateGRVParams".
	        // The lookup requires the exact signature int plus four Integer[], matching the four
	        // Integer[] fields code 2 carries above, and fails during construction if that
	        // overload is absent.
	        Object[][] cmStatusPanelGuiUpdtrTable =
	        {
	            // Update Code      Method                                          Update Dependency
	            // -----------      ------                                          -----------------
	            {   new Integer(10001),     sUpdateRegistrationMethod,          						new String[] {"-2"}    },
	            {   new Integer(1),         sGetInitialCmDataMethod,            						new String[] {"-1"}    },
	            {   new Integer(2),         sComparatorTabField + "." + 
               		ComparatorTab.class.getMethod("updateGRVParams", 
           			                  int.class, Integer[].class, Integer[].class, 
           			                  Integer[].class, Integer[].class).getName(), 	new String[] {"-1"}    },
	            {   new Integer(4),         sUpdatePSParamsMethod,            							new String[] {"-1"}    },
	            {   new Integer(5),         sUpdateFanParamsMethod,            							new String[] {"-1"}    },
	            {   new Integer(3),         sUpdateSSParamsMethod,            						    new String[] {"-1"}    },
	            {   new Integer(6),         sUpdateCmReqStateMethod,                 					new String[] {"-2"}    },
	            {   new Integer(8),         sUpdateCmRedAgentMethod,                 					new String[] {"-1"}    },
	            {   new Integer(9),         sUpdateSCBParamsMethod,            							new String[] {"-1"}    },
				{	new Integer(7),			sUpdateInfraLinkParamsMethod,								new String[] {"-1"}	   },
            	{	new Integer(10),		sUpdateMainAltParamsMethod,									new String[] {"-1"}	   },
	            {   new Integer(10002),     sUpdateDeRegistrationMethod,        						new String[] {"-2"}    }
	        };
	        
            // Reached only when the lookup succeeds; otherwise this assignment is skipped and
            // m_guiUpdaterRulesTable keeps whatever value it held before.
            m_guiUpdaterRulesTable = cmStatusPanelGuiUpdtrTable;
        }
		catch (NoSuchMethodException | SecurityException ex)
		{
		    // The failure is logged at info level and construction carries on, so the maker still
		    // exists with two of the three tables set here.
		    LOG.info("Error while getting the field or method name", ex);
		    LOG.exit("GRVCmStatusPanelScreenMaker");
		}
        
        LOG.exit("GRVCmStatusPanelScreenMaker");
    }
}
