package css.device.cm.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import css.core.service.DataObject;
import css.core.service.ProtocolMultiplexer;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.util.CSSUtilities;
import standin.DeviceFixture;

/**
 * Starting the CM service registers the OID table of the comparator kind, so reads by name
 * work afterwards (CM_OID_TABLE for trunk, GRV_OID_TABLE for GRV8000).
 */
public class CmServiceMakerTest
{
	@Test(timeout = 60000)
	public void serviceStartRegistersTheOidTableOfTheComparator() throws Exception
	{
		try (DeviceFixture fixture = DeviceFixture.connect("trunk"))
		{
			assertEquals("CM", CSSUtilities.getServiceMaker().getDeviceType());
			// The trunk device answers the single value 9 for cmState.
			assertArrayEquals(new Integer[] { 9 }, (Integer[]) read("cmState").getValue("cmState"));
			// Checked before the GRV connect, because registering adds names and convCMGen2State
			// would then stay known.
			assertEquals(ProtocolMultiplexer.ERROR_UNKNOWN_NAME, read("convCMGen2State").getError());
		}
		try (DeviceFixture fixture = DeviceFixture.connect("grv"))
		{
			// registering adds to the known names, so only the GRV name is checked here
			assertArrayEquals(new Integer[] { 9 }, (Integer[]) read("convCMGen2State").getValue("convCMGen2State"));
		}
	}

	/** Reads a column by its OID table name, as the screens do (request 1006). */
	private static DataObject read(String name)
	{
		// The null values argument makes this a read. The types array must match the names one to
		// one.
		return ServiceProtocolMultiplexer.getServiceProtocolMultiplexer().request(1006, new String[] { name },
				new String[] { "Integer[]" }, null);
	}
}
