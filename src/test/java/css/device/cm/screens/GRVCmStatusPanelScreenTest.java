package css.device.cm.screens;

/**
 * The Status Panel Screen on the grv stand-in.
 */
public class GRVCmStatusPanelScreenTest extends StatusPanelScreenJob
{
	protected String kind()
	{
		return "grv";
	}

	/**
	 * The GRV comparator's OID names use the convCMGen2 prefix, not grv.
	 */
	protected String prefix()
	{
		return "convCMGen2";
	}

	protected int subsiteRows()
	{
		return SubsiteTab.GRV_NUMBER_OF_SUBSITES;
	}
}
