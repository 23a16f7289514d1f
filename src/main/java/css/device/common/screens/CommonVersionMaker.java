package css.device.common.screens;

import css.core.util.CssLogger;

/**
 * Version screen maker, shared by the device families: the screen reads what
 * MetadataAcquisitionService holds, so its rule tables are empty.
 */
public class CommonVersionMaker extends GenericScreenMaker
{
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonVersionMaker.class);

	/** Operation name of the screen in the Service menu. */
	public static final String SCREEN_NAME = "Version Screen";

	public CommonVersionMaker()
	{
		LOG.enter("CommonVersionMaker");
		// The same text is matched as the button name in VpmServiceOperationalHandler.
		m_screenName = SCREEN_NAME;
		m_sessionType = "Version Session";
		m_gui = new CommonVersionScreen();
		m_screenSize_X = 400;
		m_screenSize_Y = 250;
		// Empty tables: the screen fills its labels in its own initialize, and no "INI" or "X"
		// rows run.
		m_cmdHandlerRulesTable = new Object[0][];
		m_guiListenerRulesTable = new Object[0][];
		m_guiUpdaterRulesTable = new Object[0][];
		LOG.exit("CommonVersionMaker");
	}
}
