package css.device.cm.screens;

import css.core.util.CssLogger;

/**
 * GRV8000 panel: comparator, power supply, station control board, infrastructure link and
 * main/alternate rows, with 96 subsites. The comparator row is filled through the public
 * m_comparatorTab field (ComparatorTab.updateGRVParams).
 */
public class GRVCmStatusPanelScreen extends CmStatusPanelScreen
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(GRVCmStatusPanelScreen.class);

	public GRVCmStatusPanelScreen()
	{
		LOG.enter("GRVCmStatusPanelScreen");
		// Five rows in display order. Unlike the trunk and conventional panels there is no fan
		// row; control board, infrastructure link and main/alternate rows are added instead.
		m_tableRows = new String[] {ComparatorTab.COMPARATOR_ROW, ComparatorTab.POWER_SUPPLY_ROW,
				ComparatorTab.CONTROL_BOARD_ROW, ComparatorTab.INFRA_LINK_ROW, ComparatorTab.MAIN_ALT_ROW};
		// Must be set before SubsiteTab is built, since that tab reads it for its row count.
		m_numberOfSubsites = SubsiteTab.GRV_NUMBER_OF_SUBSITES;//96
		LOG.exit("GRVCmStatusPanelScreen");
	}
}// end GRVCmStatusPanelScreen class
