/*
 * Sets up the CM channel number screen. Reflection in the static block turns CmChannelNumber
 * method and field names into strings. The constructor then builds command, GUI listener and GUI
 * updater tables that are linked by three private command ids and refer to the screen only through
 * those names. The read command's parameter name depends on the comparator kind at construction
 * time.
 */
package css.device.cm.screens;

import css.core.util.CssConstants;
import css.core.util.CssLogger;
import css.device.cm.tables.CmOidTable;
import css.device.common.screens.ChannelNumberScreenMaker;

public class CmChannelNumberScreenMaker extends ChannelNumberScreenMaker
		implements CssConstants, CmOidTable
{
	private static final CssLogger LOG = CssLogger.getCssLogger(CmChannelNumberScreenMaker.class);

	private static final int GET_CHN_NUM = 1;
	private static final int SET_CHN_NUM = 2;
	private static final int CM_RESTART = 3;

	private static String	sUpdateChannelNumberMethod,
							sUpdateCurrentChannelNumberMethod,
							sUpdateResetDependenciesMethod,
							sUserRequestMethod,
							sGetChannelNumberMethod,
							sOkBtnField;


	/**
	 * Unlike the other lookups, updateChannelNumber is found with getDeclaredMethod, which also
	 * matches non-public methods declared directly in CmChannelNumber but not inherited ones. A
	 * failure leaves that name and every following one null, since one try covers them all.
	 */
	static
	{
		LOG.enter("static initializer");
		try
		{
			sUpdateChannelNumberMethod =
				CmChannelNumber.class.getDeclaredMethod(
						"updateChannelNumber", 
						new Class[] { int.class, Integer.class }).getName();
			sUpdateCurrentChannelNumberMethod =
					CmChannelNumber.class.getMethod(
							"updateCurrentChannelNumber",
							new Class[] { int.class, Integer[].class }).getName();
			sUpdateResetDependenciesMethod =
				CmChannelNumber.class.getMethod("updateResetDependencies",
						new Class[] { int.class }).getName();
			sUserRequestMethod =
				CmChannelNumber.class.getMethod("userRequest",
						(Class[]) null).getName();
			sGetChannelNumberMethod =
				CmChannelNumber.class.getMethod("getChannelNumber",
						(Class[]) null).getName();
			sOkBtnField = CmChannelNumber.class.getField("m_okBtn").getName();
		}
		catch (Exception e)
		{
			LOG.error("Error while geting the field or method name");
			e.printStackTrace();
		}
		LOG.exit("static initializer");
	}

	/**
	 * The OK button field appears in two listener rows. One is for SET_CHN_NUM, with
	 * sUserRequestMethod and sGetChannelNumberMethod; the other is for CM_RESTART, with no extra
	 * cells, and its updater is sUpdateResetDependenciesMethod.
	 * CmStatusPanelScreen.isGRV8000Comparator() is read once here, so a maker built for one
	 * comparator kind keeps that request parameter name.
	 */
	public CmChannelNumberScreenMaker()
	{
		LOG.enter("CmChannelNumberScreenMaker");

		// Each maker instance gets its own screen object; the tables below refer to its methods
		// only by name.
		m_gui = new CmChannelNumber();

		// ----------------------------------------------------------------
		// Command Handler Rules Table (the key is the Command Id)
		// ----------------------------------------------------------------
		m_cmdHandlerRulesTable =
			new Object[][]
			            {
				{
					new Integer(GET_CHN_NUM), 
					new String[] { 
						CmStatusPanelScreen.isGRV8000Comparator() ? "convCMGen2ChannelNumber" 
							: "cmChannelNumber",
					},
					new String[] { "Integer[]" },
					new Integer(1006) },

				{
					new Integer(SET_CHN_NUM),
					new String[] { "channelNumber" },
					new String[] { "Integer" },
					new Integer(2017) },

				{
					new Integer(CM_RESTART),
					null,
					null,
					new Integer(2015) }
		};

		// ----------------------------------------------------------------
		// GUI Listener Rules Table (the first key is the Component name)
		// ----------------------------------------------------------------
		m_guiListenerRulesTable =
			new Object[][]
			            {
				{
					"INI",
					new Integer(GET_CHN_NUM),
					null,
					null,
					null,
					null 
				},
				{
					sOkBtnField,
					new Integer(SET_CHN_NUM), 
					Boolean.TRUE,
					sUserRequestMethod,
					sGetChannelNumberMethod,
					Boolean.TRUE 
				},
				{
					sOkBtnField,
					new Integer(CM_RESTART),
					null,
					null,
					null,
					null 
				}
		};

		// ----------------------------------------------------------------
		// GUI Updater Rules Table (the key is the Command Id)
		// ----------------------------------------------------------------
		m_guiUpdaterRulesTable =
			new Object[][]
			            {
				{ new Integer(GET_CHN_NUM), 
					sUpdateCurrentChannelNumberMethod,
					new String[] { "-1" } 
				},

				{ new Integer(SET_CHN_NUM), 
					sUpdateChannelNumberMethod,
					new String[] { "-1" } 
				},

				{ new Integer(CM_RESTART), 
					sUpdateResetDependenciesMethod,
					new String[] { "-2" } 
				}
		};
		LOG.exit("CmChannelNumberScreenMaker");
	}
}
