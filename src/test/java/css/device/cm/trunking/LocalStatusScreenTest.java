package css.device.cm.trunking;

import css.device.cm.common.component.localstatus.LocalStatusScreenJob;
import css.device.cm.common.component.localstatus.LocalStatusView;
import standin.DeviceFixture;

/**
 * The Local Status Screen on the trunk stand-in.
 */
public class LocalStatusScreenTest extends LocalStatusScreenJob
{
	private static final String TRUNKING_STATE = "Comparator Trunking State Activity";

	protected String kind()
	{
		return "trunk";
	}

	/**
	 * Each entry is "label=value" as shown after the first read.
	 */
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

	/** A trunking state code of no known state shows as not available. */
	protected void kindCases(DeviceFixture f, LocalStatusView view) throws Exception
	{
		// 7 matches no known trunking state, so the label must fall back to N/A.
		f.device.setTrunkingState(7);
		DeviceFixture.waitFor("the unknown trunking state", () -> "N/A".equals(valueAfter(view, TRUNKING_STATE)));
	}
}
