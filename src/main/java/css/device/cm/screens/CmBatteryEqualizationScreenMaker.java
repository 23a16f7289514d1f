/*
 * Configures the battery equalization screen by storing its name, session type, screen object,
 * size and three rule tables in inherited fields: command handler rows, GUI listener rows and GUI
 * updater rows. The int command keys tie rows across the tables. The static block turns the
 * screen's method and field names into strings by reflection before the constructor places them in
 * the tables.
 */
package css.device.cm.screens;

import css.core.protocol.ascii.AsciiCmdsRulesTable;
import css.core.util.CssLogger;
import css.device.common.screens.GenericScreenMaker;

public class CmBatteryEqualizationScreenMaker extends GenericScreenMaker 
implements AsciiCmdsRulesTable
{
	private static final CssLogger LOG = CssLogger
	.getCssLogger(CmBatteryEqualizationScreenMaker.class);

	/**
	 * Each command key links rows across the tables; GET_BATTERY_STATUS (4), for example, has one
	 * row in each of the handler, listener and updater tables.
	 */
	final int OPEN_PORT_KEY = 1;

	final int SET_BATTERY_OFF = 2;

	final int SET_BATTERY_ON = 3;

	final int GET_BATTERY_STATUS = 4;

	final int GET_BATTERY_TYPE = 5;

	final int CLOSE_PORT_KEY = 6;

	/**
	 * Screen method and field names are resolved once, when the class loads; the tables hold these
	 * strings, not Method objects.
	 */
	static String sUpdateBatteryTypeMethod,
						sUpdateBatteryEqualizationMethod,
						sUpdateBatteryEqualizationSetMethod, 
						sHandleStartSessionMethod,
						sCloseScreenMethod, 
						sHandleError;
						
	private static String sIsBatteryEqualizationOnMethod,
									sBatteryBtnField;
    static
    {		    
	    // One try covers every lookup, so the first name that cannot be found skips the rest: it
	    // and every later name stay null, and the tables carry null in those cells. getMethod
	    // matches only public methods with exactly the listed parameter types.
	    try
	    {
	    	sUpdateBatteryTypeMethod = CmBatteryEqualizationScreen.class.getMethod(
					"updateBatteryType", new Class[] { int.class, String.class })
					.getName();
	    	
	    	sUpdateBatteryEqualizationMethod = CmBatteryEqualizationScreen.class.getMethod(
				"updateBatteryEqualization", new Class[] { int.class, String.class })
				.getName();
	    	
	    	sUpdateBatteryEqualizationSetMethod = CmBatteryEqualizationScreen.class.getMethod(
				"updateBatteryEqualizationSet", new Class[] {int.class })
				.getName();
	    	
	    	sHandleStartSessionMethod = CmBatteryEqualizationScreen.class.getMethod(
				"handleStartSession", new Class[] { int.class }).getName();
	    	
	    	// A null Class array asks for a method that takes no parameters.
	    	sIsBatteryEqualizationOnMethod = CmBatteryEqualizationScreen.class.getMethod(
				"isBatteryEqualizationOn", (Class[]) null).getName();
	    	
	    	sCloseScreenMethod = CmBatteryEqualizationScreen.class.getMethod(
				"closeScreen", (Class[]) null).getName();
	    	
	    	sHandleError = CmBatteryEqualizationScreen.class.getMethod(
				"handleError", new Class[] {int.class ,String.class }).getName();
	    	
	    	sBatteryBtnField = CmBatteryEqualizationScreen.class.getField(
	   		 "m_butBattery").getName();
	    	}
			catch (Exception e)
			{
    		// The exception is logged and not rethrown, so the class still loads and the
    		// constructor runs with whatever names were resolved.
    		LOG.error("Error while getting the method name ");
    		e.printStackTrace();
			}	    
    }
	
	/**
	 * The tables read the static name strings, which the class initializer has already set. The
	 * two sBatteryBtnField listener rows differ only in command key and in the Boolean beside
	 * sIsBatteryEqualizationOnMethod: TRUE for SET_BATTERY_OFF, FALSE for SET_BATTERY_ON. Both
	 * commands share the updater sUpdateBatteryEqualizationSetMethod.
	 */
	public CmBatteryEqualizationScreenMaker()
	{
		m_screenName = "Battery Equalization Screen";
		m_sessionType = "Battery Equalization Session";
		m_gui = new CmBatteryEqualizationScreen();
		m_screenSize_X = 550;
		m_screenSize_Y = 550;
	
		// ----------------------------------------------------------------
		// Command Handler Rules Table
		// ----------------------------------------------------------------
		m_cmdHandlerRulesTable = new Object [][]
		{
			{ new Integer (OPEN_PORT_KEY), 
					new String [] { "openport" },
					new String [] { "String" }, 
					new Integer(21000) 
			},
			{ new Integer(GET_BATTERY_TYPE), 
					new String[] { "type" },
					new String[] { "String" },
					new Integer(22303) 
			},
			{ new Integer(GET_BATTERY_STATUS),
					new String[] { "status" }, 
					new String[] { "String" },
					new Integer(22302)
			},
			{ new Integer(SET_BATTERY_OFF), 
					null, null, 
					new Integer(22300) 
			},
			{ new Integer(SET_BATTERY_ON), 
					null, null, 
					new Integer(22301) 
			} 
		};

		// ----------------------------------------------------------------
		// GUI Listener Rules Table
		// ----------------------------------------------------------------
		m_guiListenerRulesTable = new Object [][]
		{
			{ "INI", 
					new Integer(OPEN_PORT_KEY), 
					null, 
					null, 
					null, 
					Boolean.TRUE 
			},
			{ "INI", 
					new Integer(GET_BATTERY_TYPE), 
					null, 
					null, 
					null, 
					Boolean.TRUE 
			},
			{ "INI", 
					new Integer(GET_BATTERY_STATUS), 
					null, 
					null, 
					null, 
					null 
			},
			{ "X", 
					new Integer(CLOSE_PORT_KEY), 
					null, 
					null, 
					sCloseScreenMethod, 
					null 
			},
			{ sBatteryBtnField,
					new Integer(SET_BATTERY_OFF), 
					Boolean.TRUE, 
					sIsBatteryEqualizationOnMethod, 
					null, 
					null 
			},
			{ sBatteryBtnField,
					new Integer(SET_BATTERY_ON), 
					Boolean.FALSE, 
					sIsBatteryEqualizationOnMethod, 
					null, 
					null 
			},

		};

		// ----------------------------------------------------------------
		// GUI Updater Rules Table
		// ----------------------------------------------------------------
		m_guiUpdaterRulesTable = new Object [][]
		{ 
			{ new Integer(OPEN_PORT_KEY), 
					sHandleStartSessionMethod,
					new String[] {"-2" }
			},		
			{ new Integer (GET_BATTERY_TYPE),
					sUpdateBatteryTypeMethod,
					new String[] {"-1" }
			},
			{ new Integer (GET_BATTERY_STATUS), 
					sUpdateBatteryEqualizationMethod,
					new String[] {"-1" }
			},
			{ new Integer (SET_BATTERY_OFF), 
					sUpdateBatteryEqualizationSetMethod,
					new String[] {"-2"}					
			},
			{ new Integer (SET_BATTERY_ON), 
					sUpdateBatteryEqualizationSetMethod,
					new String[] {"-2"}					
			},
			{new Integer(0), // handle error
					sHandleError,
					null
			}	
		};
	}
}
