package css.device.cm.screens;

import css.core.util.CssLogger;
import css.device.common.screens.GenericScreenMaker;

/**
 * Base of the status panel makers: it names the screen and its session and resolves, once per
 * class load, the names of the CmStatusPanelScreen methods and fields the subclasses' rule tables
 * use. A rename in the screen class fails here and is only logged; the names then stay null.
 */
public class CommonCmStatusPanelScreenMaker extends GenericScreenMaker
{
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonCmStatusPanelScreenMaker.class);

	/** Operation name of the screen in the Service menu. */
	public static final String SCREEN_NAME = "Status Panel Screen";
	public static final String SESSION_TYPE = "Status Panel Session";
	public static final int SCREEN_SIZE_X = 650;
	public static final int SCREEN_SIZE_Y = 550;

	/**
	 * Package-visible so the subclasses' tables can use the resolved names.
	 */
	static String	sUpdateRegistrationMethod,
					sGetInitialCmDataMethod,
					sUpdateCmParamsMethod,
					sComparatorTabField,
					sUpdatePSParamsMethod,
					sUpdateFanParamsMethod,
					sUpdateSSParamsMethod,
					sUpdateCmReqStateMethod,
					sUpdateCmRedAgentMethod,
					sUpdateSCBParamsMethod,
					sUpdateInfraLinkParamsMethod,
					sUpdateMainAltParamsMethod,
					sUpdateDeRegistrationMethod,
					sIsLogClosedMethod,
					sCloseScreenMethod,
					sCmReqStateComboBoxField,
					sIsSetRequiredMethod,
					sGetCmReqStateMethod,
					sCmGenericListenerField,
					sIsActiveMethod;

	/**
	 * Each name comes from getMethod or getField, which find only public members with exactly
	 * these parameter types, so the screen's members must stay public. If one lookup fails, all
	 * later ones in the block are skipped: names resolved before it are set, and the rest stay
	 * null.
	 */
	static
	{
		LOG.enter("static initializer");
		Class<CmStatusPanelScreen> screen = CmStatusPanelScreen.class;
		// Signature of a single int code; threeArrays is that code followed by three Integer
		// arrays.
		Class<?>[] code = new Class[] { int.class };
		Class<?>[] threeArrays = new Class[] { int.class, Integer[].class, Integer[].class, Integer[].class };
		try
		{
			sUpdateRegistrationMethod = screen.getMethod("updateRegistration", code).getName();
			sGetInitialCmDataMethod = screen.getMethod("getInitialCmData",
					new Class[] { int.class, String[].class }).getName();
			sUpdateCmParamsMethod = screen.getMethod("updateCmParams",
					new Class[] { int.class, Integer[].class, Integer[].class, Integer[].class, Integer[].class })
					.getName();
			sComparatorTabField = screen.getField("m_comparatorTab").getName();
			sUpdatePSParamsMethod = screen.getMethod("updatePSParams", threeArrays).getName();
			sUpdateFanParamsMethod = screen.getMethod("updateFanParams", threeArrays).getName();
			sUpdateSSParamsMethod = screen.getMethod("updateSSParams", threeArrays).getName();
			sUpdateCmReqStateMethod = screen.getMethod("updateCmReqState", code).getName();
			sUpdateCmRedAgentMethod = screen.getMethod("updateCmRedAgent",
					new Class[] { int.class, Integer[].class }).getName();
			sUpdateSCBParamsMethod = screen.getMethod("updateSCBParams", threeArrays).getName();
			sUpdateInfraLinkParamsMethod = screen.getMethod("updateInfraLinkParams", threeArrays).getName();
			sUpdateMainAltParamsMethod = screen.getMethod("updateMainAltParams", threeArrays).getName();
			sUpdateDeRegistrationMethod = screen.getMethod("updateDeRegistration", code).getName();
			// A null parameter array asks for a method with no parameters.
			sIsLogClosedMethod = screen.getMethod("isLogClosed", (Class[]) null).getName();
			sCloseScreenMethod = screen.getMethod("closeScreen", (Class[]) null).getName();
			sCmReqStateComboBoxField = screen.getField("m_cmReqStateComboBox").getName();
			sIsSetRequiredMethod = screen.getMethod("isSetRequired", (Class[]) null).getName();
			sGetCmReqStateMethod = screen.getMethod("getCmReqState", (Class[]) null).getName();
			sCmGenericListenerField = screen.getField("m_refreshBtn").getName();
			sIsActiveMethod = screen.getMethod("isActive", (Class[]) null).getName();
		}
		catch (Exception e)
		{
			// The failure is only logged, so class loading goes on and the subclasses build their
			// tables with null entries.
			LOG.error("Error while getting the field or method name", e);
		}
		LOG.exit("static initializer");
	}

	/**
	 * Sets the screen name, session type and size; the subclasses set the screen and the tables.
	 */
	public CommonCmStatusPanelScreenMaker()
	{
		LOG.enter("CommonCmStatusPanelScreenMaker");
		// These are fields of GenericScreenMaker. The subclass constructor runs after this and
		// after the static block, so the resolved names are ready for its tables.
		m_screenName = SCREEN_NAME;
		m_sessionType = SESSION_TYPE;
		m_screenSize_X = SCREEN_SIZE_X;
		m_screenSize_Y = SCREEN_SIZE_Y;
		LOG.exit("CommonCmStatusPanelScreenMaker");
	}
}// end CommonCmStatusPanelScreenMaker class
