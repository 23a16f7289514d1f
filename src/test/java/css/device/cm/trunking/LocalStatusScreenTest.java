package css.device.cm.trunking;

import css.device.cm.common.component.localstatus.LocalStatusScreenJob;

/**
 * Job J14 on the trunk stand-in.
 */
public class LocalStatusScreenTest extends LocalStatusScreenJob
{
	protected String kind()
	{
		return "trunk";
	}

	protected String[] labels()
	{
		return new String[] {"Comparator State=Enabled",
			"Comparator Trunking State Activity=Wide Area Trunking",
			"Voice/Control/PDCH Channel Assignment=FDMA Voice Channel assigned"};
	}

	protected int subsiteRows()
	{
		return 32;
	}
}
