package css.device.cm.conv;

import css.device.cm.common.component.localstatus.LocalStatusScreenJob;

/**
 * The Local Status Screen on the conv stand-in.
 */
public class LocalStatusScreenTest extends LocalStatusScreenJob
{
	protected String kind()
	{
		return "conv";
	}

	protected String[] labels()
	{
		// The last label is the one the shared test waits for before it checks the rest.
		return new String[] {"Comparator State=Enabled",
			"Repeater State=Repeater Set Up",
			"Receive Talkgroup ID=300 (hex: 012C)",
			"Transmit Talkgroup ID=300 (hex: 012C)",
			"Repeater Activity State=Voice (Digital)"};
	}

	protected int subsiteRows()
	{
		return 64;
	}
}
