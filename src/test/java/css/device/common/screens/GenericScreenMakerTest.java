/*
 * Tests GenericScreenMaker's three rule tables by subclassing it with a FakeScreen and a
 * FakeMultiplexer that logs every request. The command table maps keys to request codes and reply
 * names. The listener table says which component, or "INI" at startup, fires which key, under
 * which condition method. The updater table names the screen method, possibly "field.method", that
 * receives each reply. Each test builds the maker, drives startup, button clicks or a real-time
 * notification, then waits for the session manager's pending requests to finish before comparing
 * the request log with the screen's call log.
 */
package css.device.common.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import css.core.service.CmdHandler;
import css.core.service.DataObject;
import css.core.service.ProtocolMultiplexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pnm.ui.UIInternalFrame;

/**
 * The rule-table engine (GenericScreenMaker + SessionManager) against a tiny screen and a fake
 * multiplexer: condition rows, "-1"/"-2"/error rows, the stop column, "field.method" rows and
 * notifications.
 */
public class GenericScreenMakerTest
{
	/** Records every request and answers from a table per request code (default: success echo). */
	static class FakeMultiplexer extends ProtocolMultiplexer
	{
		/**
		 * Each entry is the request code followed, when values are sent, by Arrays.deepToString of
		 * the values, e.g. "2017[7]"; a request without values logs just "2015".
		 */
		final List<String> m_requests = new ArrayList<String>();
		/**
		 * Canned replies keyed by request code; a code with no entry is answered with status 0,
		 * echoing the names and values that were sent.
		 */
		final Map<Integer, DataObject> m_answers = new HashMap<Integer, DataObject>();

		@Override
		public synchronized DataObject request(int requestCode, String[] names, String[] types, Object[] values)
		{
			// The method is synchronized, so requests coming from different threads append to the
			// log one at a time.
			m_requests.add(requestCode + (values == null ? "" : Arrays.deepToString(values)));
			DataObject answer = m_answers.get(Integer.valueOf(requestCode));
			return (answer != null) ? answer : new DataObject(0, names, values);
		}
	}

	/** A public sub-object for "field.method" rows. */
	public static class Part
	{
		/**
		 * Shares the screen's call list, so calls through m_part land in the same ordered log as
		 * the screen's own calls.
		 */
		final List<String> m_calls;

		Part(List<String> calls)
		{
			m_calls = calls;
		}

		public void show(int code, String text)
		{
			m_calls.add("part.show " + code + " " + text);
		}
	}

	/** The screen: records the calls the rows make. */
	public static class FakeScreen extends JPanel implements ScreenInterface
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Each call is logged as the method name followed by the code and the arguments, and the
		 * tests compare these whole strings.
		 */
		public final List<String> m_calls = new ArrayList<String>();
		public JButton m_okBtn = new JButton("OK");
		public JButton m_toggleBtn = new JButton("Toggle");
		public Part m_part = new Part(m_calls);
		/**
		 * Condition values read by the listener rows: m_active by the second INI row, m_on by both
		 * toggle rows, and m_confirm by the OK button's set row.
		 */
		public boolean m_active = false;
		public boolean m_on = true;
		public boolean m_confirm = true;

		@Override
		public void buildScreen(UIInternalFrame window)
		{
			m_calls.add("buildScreen");
		}

		@Override
		public void initialize()
		{
			m_calls.add("initialize");
		}

		public boolean isActive()
		{
			return m_active;
		}

		public boolean isOn()
		{
			return m_on;
		}

		public boolean userRequest()
		{
			return m_confirm;
		}

		public Integer getChannel()
		{
			return Integer.valueOf(7);
		}

		public void updateList(int code, Integer[] ids, Integer[] states)
		{
			m_calls.add("updateList " + code + " " + Arrays.toString(ids) + " " + Arrays.toString(states));
		}

		public void updateActive(int code, String name)
		{
			m_calls.add("updateActive " + code + " " + name);
		}

		/**
		 * This method is not public, yet the "updateSet" row reaches it and the test expects its
		 * call, so updaters need not be public.
		 */
		void updateSet(int code, Integer channel)
		{
			m_calls.add("updateSet " + code + " " + channel);
		}

		public void updateDone(int code)
		{
			m_calls.add("updateDone " + code);
		}

		public void handleError(int code, String text)
		{
			m_calls.add("handleError " + code + " " + text);
		}
	}

	/** A maker with the fake multiplexer. */
	static class TestMaker extends GenericScreenMaker
	{
		final FakeMultiplexer m_multiplexer = new FakeMultiplexer();

		TestMaker(FakeScreen screen, boolean withErrorRow)
		{
			m_screenName = "Test Screen";
			m_gui = screen;
			// Command rows hold the key, reply names, reply types and request code. Keys 1 and 2
			// share code 1006 with different reply names, so what is read depends on which
			// listener row fires. Keys with null names send no values.
			m_cmdHandlerRulesTable = new Object[][] {
					{ 1, new String[] { "ids", "states" }, new String[] { "Integer[]", "Integer[]" }, 1006 },
					{ 2, new String[] { "name" }, new String[] { "String" }, 1006 },
					{ 3, new String[] { "channelNumber" }, new String[] { "Integer" }, 2017 },
					{ 4, null, null, 2015 },
					{ 5, null, null, 22300 },
					{ 6, null, null, 22301 } };
			// Listener rows hold the source, key, expected condition result, condition method,
			// value method and stop flag. Key 3 sends getChannel's value only when userRequest
			// returns true. Its TRUE stop flag keeps key 4 from running when the set fails or is
			// not confirmed.
			m_guiListenerRulesTable = new Object[][] {
					{ "INI", 1, null, null, null, null },
					{ "INI", 2, Boolean.TRUE, "isActive", null, null },
					{ "m_okBtn", 3, Boolean.TRUE, "userRequest", "getChannel", Boolean.TRUE },
					{ "m_okBtn", 4, null, null, null, null },
					{ "m_toggleBtn", 5, Boolean.TRUE, "isOn", null, null },
					{ "m_toggleBtn", 6, Boolean.FALSE, "isOn", null, null } };
			// Updater rows hold the key, screen method and argument spec. "-1" passes the status
			// code and then the reply values, typed as the command row says, e.g. updateList 0 [1,
			// 2] [9, 3]. "-2" passes only the status code.
			List<Object[]> updaters = new ArrayList<Object[]>(Arrays.asList(new Object[][] {
					{ 1, "updateList", new String[] { "-1" } },
					{ 2, "m_part.show", new String[] { "-1" } },
					{ 3, "updateSet", new String[] { "-1" } },
					{ 4, "updateDone", new String[] { "-2" } },
					{ 5, "updateDone", new String[] { "-2" } },
					{ 6, "updateDone", new String[] { "-2" } } }));
			if (withErrorRow)
			{
				// Key 0 with a null spec is the error row. When it exists, failures go to
				// handleError with code and text; without it, a failing key's own updater gets the
				// code and a null value.
				updaters.add(new Object[] { 0, "handleError", null });
			}
			m_guiUpdaterRulesTable = updaters.toArray(new Object[0][]);
		}

		@Override
		protected ProtocolMultiplexer getProtocolMultiplexer()
		{
			return m_multiplexer;
		}

		void answer(int code, DataObject answer)
		{
			m_multiplexer.m_answers.put(Integer.valueOf(code), answer);
		}

		void settle()
		{
			// Blocks up to 5000 ms until no request is pending. A false return fails the test
			// instead of letting the assertions run against a half-finished exchange.
			assertTrue(getSessionManager().waitForPendingRequests(5000));
		}

		void click(final JButton button) throws Exception
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					// doClick(0) presses without the usual hold delay, and it runs on the event
					// thread so the listener rows fire as they would for a user.
					button.doClick(0);
				}
			});
			settle();
		}
	}

	private static TestMaker build(FakeScreen screen, boolean withErrorRow)
	{
		TestMaker maker = new TestMaker(screen, withErrorRow);
		// Answers 1006 with the names and arrays key 1 expects, so the startup read fills
		// updateList.
		maker.answer(1006, new DataObject(0, new String[] { "ids", "states" },
				new Object[] { new Integer[] { 1, 2 }, new Integer[] { 9, 3 } }));
		maker.buildService();
		// buildService returns before its requests finish, so the caller gets the maker only after
		// settling.
		maker.settle();
		return maker;
	}

	@Test
	public void iniRowsRespectConditionsAndCallTypedUpdaters() throws Exception
	{
		FakeScreen screen = new FakeScreen();
		TestMaker maker = build(screen, false);
		// isActive() is false, so only key 1 is read; its "-1" row gets the typed arrays.
		assertEquals(Arrays.asList("buildScreen", "updateList 0 [1, 2] [9, 3]"), screen.m_calls);
		assertEquals(Arrays.asList("1006[null, null]"), maker.m_multiplexer.m_requests);

		// With isActive now true the second INI row also fires, and 1006 now answers with key 2's
		// name, which m_part.show receives.
		screen.m_active = true;
		maker.answer(1006, new DataObject(0, new String[] { "name" }, new Object[] { "CM-1" }));
		maker.initialize();
		maker.settle();
		assertEquals("part.show 0 CM-1", screen.m_calls.get(screen.m_calls.size() - 1));
		assertTrue(screen.m_calls.contains("initialize"));
		// Three requests in all: one from buildService and two from initialize, because both INI
		// rows now pass.
		assertEquals(3, maker.m_multiplexer.m_requests.size());
	}

	@Test
	public void buttonRowsRunInOrderAndStopWhenTheSetFails() throws Exception
	{
		FakeScreen screen = new FakeScreen();
		TestMaker maker = build(screen, false);
		maker.m_multiplexer.m_requests.clear();
		screen.m_calls.clear();

		// Both OK rows run in table order: the set carrying channel 7, then key 4's request with
		// no values.
		maker.click(screen.m_okBtn);
		assertEquals(Arrays.asList("2017[7]", "2015"), maker.m_multiplexer.m_requests);
		assertEquals(Arrays.asList("updateSet 0 7", "updateDone 0"), screen.m_calls);

		// The set fails: its row has stop TRUE, so no restart; the error reaches the row's method.
		maker.m_multiplexer.m_requests.clear();
		screen.m_calls.clear();
		// A reply with status 1004 and a text makes the set fail, so updateSet gets 1004 and a
		// null channel.
		maker.answer(2017, new DataObject(1004, "timeout"));
		maker.click(screen.m_okBtn);
		assertEquals(Arrays.asList("2017[7]"), maker.m_multiplexer.m_requests);
		assertEquals(Arrays.asList("updateSet 1004 null"), screen.m_calls);

		// Not confirmed: the stop row does not fire, so nothing is sent.
		maker.m_multiplexer.m_requests.clear();
		screen.m_confirm = false;
		maker.click(screen.m_okBtn);
		assertEquals(new ArrayList<String>(), maker.m_multiplexer.m_requests);
	}

	@Test
	public void conditionRowsOfOneButtonAreDecidedBeforeAnyRequest() throws Exception
	{
		FakeScreen screen = new FakeScreen();
		TestMaker maker = build(screen, false);
		maker.m_multiplexer.m_requests.clear();

		// With m_on true, only key 5's row matches the condition. After m_on becomes false, only
		// key 6's row matches, so each click sends exactly one request.
		maker.click(screen.m_toggleBtn);
		screen.m_on = false;
		maker.click(screen.m_toggleBtn);
		assertEquals(Arrays.asList("22300", "22301"), maker.m_multiplexer.m_requests);
	}

	@Test
	public void failuresGoToTheErrorRowWhenThereIsOne() throws Exception
	{
		FakeScreen screen = new FakeScreen();
		// Built without the success reply for 1006, so the startup read fails with status 1005.
		TestMaker maker = new TestMaker(screen, true);
		maker.answer(1006, new DataObject(1005, "Unknown object name ids"));
		maker.buildService();
		maker.settle();
		// There is no updateList call; the failure goes only to the error row.
		assertEquals(Arrays.asList("buildScreen", "handleError 1005 Unknown object name ids"), screen.m_calls);
	}

	@Test
	public void notificationsReReadTheirCommandAndUpdate() throws Exception
	{
		FakeScreen screen = new FakeScreen();
		TestMaker maker = build(screen, false);
		screen.m_calls.clear();
		maker.m_multiplexer.m_requests.clear();
		maker.answer(1006, new DataObject(0, new String[] { "ids", "states" },
				new Object[] { new Integer[] { 4 }, new Integer[] { 2 } }));

		// A real-time notification naming "states" matches key 1's reply names only. It causes
		// exactly one re-read of 1006, and the fresh reply goes through key 1's updater.
		CmdHandler handler = maker.getSessionManager().getCmdHandler();
		handler.realTimeDataReceived(new String[] { "states" }, new Object[] { 2 });
		maker.settle();
		assertEquals(Arrays.asList("1006[null, null]"), maker.m_multiplexer.m_requests);
		assertEquals(Arrays.asList("updateList 0 [4] [2]"), screen.m_calls);
	}
}
