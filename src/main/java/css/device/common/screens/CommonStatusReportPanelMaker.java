package css.device.common.screens;

import css.core.util.CssLogger;

/**
 * Status report screen maker, shared by the device families: the screen downloads the device's
 * status file and DTD itself, so its rule tables are empty.
 */
public class CommonStatusReportPanelMaker extends GenericScreenMaker
{
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonStatusReportPanelMaker.class);

	/** Operation name of the screen in the Service menu. */
	public static final String SCREEN_NAME = "Status Report Screen";

	public CommonStatusReportPanelMaker()
	{
		LOG.enter("CommonStatusReportPanelMaker");
		// VpmServiceOperationalHandler matches its button against this same text, so a change here
		// must be made there too.
		m_screenName = SCREEN_NAME;
		m_sessionType = "Status Report Session";
		m_gui = new CommonStatusReportPanel();
		m_screenSize_X = 600;
		m_screenSize_Y = 450;
		// Empty tables, so buildService binds no listeners or updaters and no "INI" or "X" rows
		// run for this screen; the panel does its own work.
		m_cmdHandlerRulesTable = new Object[0][];
		m_guiListenerRulesTable = new Object[0][];
		m_guiUpdaterRulesTable = new Object[0][];
		LOG.exit("CommonStatusReportPanelMaker");
	}
}
