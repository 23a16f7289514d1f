package css.device.cm.screens;

import css.core.util.CssLogger;

/**
 * Conventional panel: comparator, power supply and fan rows, with 64 subsites.
 */
public class ConvCmStatusPanelScreen extends CmStatusPanelScreen
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(ConvCmStatusPanelScreen.class);

	public ConvCmStatusPanelScreen()
	{
		LOG.enter("ConvCmStatusPanelScreen");
		// Same three rows, in this order, as the trunk panel; only the subsite count differs (64
		// here against 32).
		m_tableRows = new String[] {ComparatorTab.COMPARATOR_ROW, ComparatorTab.POWER_SUPPLY_ROW,
				ComparatorTab.FAN_ROW};
		// Must be set before SubsiteTab is built, since that tab reads it for its row count.
		m_numberOfSubsites = SubsiteTab.CONV_CM_NUMBER_OF_SUBSITES;//64
		LOG.exit("ConvCmStatusPanelScreen");
	}
}// end ConvCmStatusPanelScreen class
