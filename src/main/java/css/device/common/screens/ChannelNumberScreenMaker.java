package css.device.common.screens;

import css.core.util.CssLogger;

/**
 * Base of the channel number screen makers: names the screen and its session and sets its size;
 * the device makers set the screen and the rule tables (read, set, restart).
 */
public class ChannelNumberScreenMaker extends GenericScreenMaker
{
	private static final CssLogger LOG = CssLogger.getCssLogger(ChannelNumberScreenMaker.class);

	/** Operation name of the screen in the Service menu. */
	public static final String SCREEN_NAME = "Channel Number Screen";
	/**
	 * Session type under which the screen's session runs.
	 */
	public static final String SESSION_TYPE = "Channel Number Session";

	/**
	 * Sets only names and size. It sets no screen and no rule tables.
	 */
	public ChannelNumberScreenMaker()
	{
		LOG.enter("ChannelNumberScreenMaker");
		m_screenName = SCREEN_NAME;
		m_sessionType = SESSION_TYPE;
		// Window size in pixels: 380 wide, 200 high.
		m_screenSize_X = 380;
		m_screenSize_Y = 200;
		LOG.exit("ChannelNumberScreenMaker");
	}
}
