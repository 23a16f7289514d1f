/*
 * Configures a CM status panel screen with comparator, power supply and fan rows and 32 subsites,
 * the count SubsiteTab copies when sizing its table.
 */
package css.device.cm.screens;

import css.core.util.CssLogger;

public class TrunkCmStatusPanelScreen extends CmStatusPanelScreen
{
	private static final CssLogger LOG = CssLogger.getCssLogger(TrunkCmStatusPanelScreen.class);
	
	// trunk CM always has only 32 subsites
	public static final int TRUNK_CM_NUMBER_OF_SUBSITES = 32;

	public TrunkCmStatusPanelScreen()
	{
		LOG.enter("TrunkCmStatusPanelScreen");		
		m_tableRows = new String[] {ComparatorTab.COMPARATOR_ROW, ComparatorTab.POWER_SUPPLY_ROW, ComparatorTab.FAN_ROW};
		m_numberOfSubsites = TRUNK_CM_NUMBER_OF_SUBSITES;//32
		LOG.exit("TrunkCmStatusPanelScreen");		
	}

}// end TrunkCmStatusPanelScreen class
