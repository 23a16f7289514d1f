package css.device.cm.screens;

/**
 * The Status Panel Screen on the conv stand-in.
 */
public class ConvCmStatusPanelScreenTest extends StatusPanelScreenJob
{
	protected String kind()
	{
		return "conv";
	}

	/**
	 * The conv comparator's OID names start with convCM, for example convCMState.
	 */
	protected String prefix()
	{
		return "convCM";
	}

	protected int subsiteRows()
	{
		return SubsiteTab.CONV_CM_NUMBER_OF_SUBSITES;
	}
}
