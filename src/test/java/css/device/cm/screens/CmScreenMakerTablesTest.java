/*
 * Reads the private rule tables of each GenericScreenMaker by reflection and checks that every
 * name in them resolves against the screen object the maker built, held in m_gui. Listener rows
 * name a public field in column 0, except the ids INI and X, and public no-argument methods in
 * columns 3 and 4. Updater rows name a method in column 1, either on the screen or, as
 * "field.method", on the type of one of the screen's public fields. The status panel makers must
 * also use "Status Panel Screen" as their screen name.
 */
package css.device.cm.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import css.device.common.screens.CommonNewVlanScreenMaker;
import css.device.common.screens.GenericScreenMaker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

/**
 * Every name in the makers' listener and updater tables is a member of their screen, and every
 * status panel maker uses the screen name of the Service menu.
 */
public class CmScreenMakerTablesTest
{
	@BeforeClass
	public static void batchMode()
	{
		PnmDialog.setBatchMode();
	}

	private static Object field(GenericScreenMaker maker, String name) throws Exception
	{
		// The fields are declared on GenericScreenMaker, so they are looked up there whatever the
		// maker's subclass.
		Field field = GenericScreenMaker.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(maker);
	}

	private static boolean hasMethod(Class<?> type, String name)
	{
		// Walks the superclass chain and includes non-public methods. It matches on name only, so
		// any parameter list counts.
		for (Class<?> c = type; c != null; c = c.getSuperclass())
		{
			for (Method method : c.getDeclaredMethods())
			{
				if (method.getName().equals(name))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static void checkTables(GenericScreenMaker maker) throws Exception
	{
		Object gui = field(maker, "m_gui");
		assertNotNull(gui);
		Class<?> screen = gui.getClass();
		for (Object[] row : (Object[][]) field(maker, "m_guiListenerRulesTable"))
		{
			String id = (String) row[0];
			assertNotNull(maker.getClass().getSimpleName() + " listener id", id);
			// INI and X are listener ids that name no field.
			if (!"INI".equals(id) && !"X".equals(id))
			{
				// getField throws NoSuchFieldException instead of returning null, so a missing
				// name fails through that exception. The assert's message is used only when the
				// field exists.
				assertNotNull(id, screen.getField(id));
			}
			for (int i = 3; i <= 4; i++)
			{
				if (row[i] != null)
				{
					// getMethod with no parameter types resolves only a public method that takes
					// no arguments. A missing one throws NoSuchMethodException.
					assertNotNull((String) row[i], screen.getMethod((String) row[i]));
				}
			}
		}
		for (Object[] row : (Object[][]) field(maker, "m_guiUpdaterRulesTable"))
		{
			String method = (String) row[1];
			assertNotNull(maker.getClass().getSimpleName() + " updater " + row[0], method);
			Class<?> target = screen;
			// "m_tab.refresh" resolves the declared type of the public field m_tab and checks that
			// it has a method named refresh.
			if (method.contains("."))
			{
				target = screen.getField(method.substring(0, method.indexOf('.'))).getType();
				method = method.substring(method.indexOf('.') + 1);
			}
			assertTrue(method, hasMethod(target, method));
		}
	}

	@Test
	public void statusPanelMakersNameScreenMembers() throws Exception
	{
		GenericScreenMaker[] makers = new GenericScreenMaker[] {new TrunkCmStatusPanelScreenMaker(),
			new GRVCmStatusPanelScreenMaker(), new ConvCMStatusPanelScreenMaker()};
		for (GenericScreenMaker maker : makers)
		{
			checkTables(maker);
			// m_screenName is checked after the tables, so a table fault is reported first.
			assertEquals("Status Panel Screen", field(maker, "m_screenName"));
		}
	}

	@Test
	public void otherMakersNameScreenMembers() throws Exception
	{
		checkTables(new CmChannelNumberScreenMaker());
		checkTables(new CmBatteryEqualizationScreenMaker());
		checkTables(new CommonNewVlanScreenMaker());
	}
}
