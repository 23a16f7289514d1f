package css.device.cm.screens;

/**
 * The Status Panel Screen on the trunk stand-in.
 */
public class TrunkCmStatusPanelScreenTest extends StatusPanelScreenJob
{
	protected String kind()
	{
		return "trunk";
	}

	/**
	 * Trunk OID names use the plain cm prefix, for example cmState.
	 */
	protected String prefix()
	{
		return "cm";
	}

	protected int subsiteRows()
	{
		return TrunkCmStatusPanelScreen.TRUNK_CM_NUMBER_OF_SUBSITES;
	}
}
