package css.device.cm.screens;

import static org.junit.Assert.assertEquals;

import css.core.service.ServiceProtocolMultiplexer;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

import pnm.ui.PnmDialog;
import pnm.ui.PnmDialogDispatcher;
import standin.DeviceFixture;
import standin.SnmpAgent;

/**
 * The Channel Number screen opened from the Service menu against a trunk stand-in: it
 * shows the device's channel, OK sets the new one and then restarts the device, and a failed set
 * stops the restart.
 */
public class CmChannelNumberScreenJobTest
{
	/** cmChannelNumber.1 (CmOidTable). */
	private static final String CHANNEL_OID = "1.3.6.1.4.1.161.3.6.13.2.2.4.1.1.1";
	/**
	 * The multiplexer's OID starts with a dot. Recorded SETs are compared without it.
	 */
	private static final String RESTART_OID = ServiceProtocolMultiplexer.RESTART_OID.substring(1);

	private static DeviceFixture c_fixture;
	/** OIDs of the SETs the stand-in applied, in order. */
	private static final List<String> c_sets = new CopyOnWriteArrayList<String>();
	/** Messages the screen showed the user. */
	private static final List<String> c_messages = new CopyOnWriteArrayList<String>();

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void connect() throws Exception
	{
		c_fixture = DeviceFixture.connect("trunk");
		// Hands each SET to the stand-in's own listener, then records it once it is applied.
		SnmpAgent snmp = c_fixture.device.snmp();
		Field listener = SnmpAgent.class.getDeclaredField("m_setListener");
		listener.setAccessible(true);
		final BiConsumer<OID, Variable> standIn = (BiConsumer<OID, Variable>) listener.get(snmp);
		snmp.setSetListener((oid, value) -> {
			standIn.accept(oid, value);
			c_sets.add(oid.toDottedString());
		});
		// Messages go to the list instead of dialogs (the screen asks no confirmation).
		PnmDialog.setGUIMode();
		PnmDialog.setDispatcher(new PnmDialogDispatcher()
		{
			public void dispatchInfo(String message)
			{
				c_messages.add(message);
			}

			public void dispatchWarning(String message, boolean modal)
			{
				c_messages.add(message);
			}

			public void dispatchError(String message)
			{
				c_messages.add(message);
			}
		});
	}

	@AfterClass
	public static void close() throws Exception
	{
		PnmDialog.setDispatcher(null);
		PnmDialog.setBatchMode();
		c_fixture.close();
	}

	private static CmChannelNumber screen()
	{
		return c_fixture.find(CmChannelNumber.class);
	}

	private static void pressOk(final String channel) throws Exception
	{
		// Both steps run in one event-thread task, so OK sees the new text.
		EventQueue.invokeAndWait(() -> {
			screen().m_newChannelFld.setText(channel);
			screen().m_okBtn.doClick();
		});
	}

	@Test
	public void okSetsTheChannelThenRestartsAndAFailedSetStops() throws Exception
	{
		c_fixture.select("Channel Number Screen");
		final String current = c_fixture.device.getSnmpValue("cmChannelNumber", 1);
		DeviceFixture.waitFor("current channel", () -> screen() != null
				&& current.equals(screen().m_currentChannelLbl.getText()));

		// A value other than 9, so the check below can see the restart put it back to 9.
		c_fixture.device.changeSnmp("cmState", 1, 11);
		pressOk("45");
		DeviceFixture.waitFor("restart", () -> c_sets.contains(RESTART_OID));
		// Exactly the channel SET followed by the restart, in that order.
		assertEquals(Arrays.asList(CHANNEL_OID, RESTART_OID), c_sets);
		assertEquals("45", c_fixture.device.getSnmpValue("cmChannelNumber", 1));
		assertEquals("the restart reset the device", "9", c_fixture.device.getSnmpValue("cmState", 1));
		DeviceFixture.waitFor("new channel shown", () -> "45".equals(screen().m_currentChannelLbl.getText()));

		// The device refuses the set: the user is told and the device is not restarted.
		c_sets.clear();
		c_fixture.device.snmp().clear(CHANNEL_OID);
		pressOk("46");
		DeviceFixture.waitFor("set error", () -> c_messages.contains("Unable to set the channel number on the device"));
		// Requests run in order, so once the reopened screen has read the channel, a restart
		// following the failed set would have been sent.
		c_fixture.select("Channel Number Screen");
		DeviceFixture.waitFor("channel read again", () -> screen().m_currentChannelLbl.getText().trim().length() > 0);
		assertEquals("no SET after the failed one", Arrays.asList(), c_sets);
		// With the value cleared, the channel cannot be read, and the screen shows N/A.
		assertEquals("N/A", screen().m_currentChannelLbl.getText());
	}
}
