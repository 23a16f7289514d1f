package css.core.service;

import css.core.util.CssLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command table of a {@link CmdHandler}. Each row is
 * {Integer key, String[] field names or null, String[] field types or null, Integer request code}:
 * the key names the command, the fields name its values (in that order) and the request code is the
 * protocol request the command runs.
 */
public class CmdHandlerRules
{
	private static final CssLogger LOG = CssLogger.getCssLogger(CmdHandlerRules.class);

	/** One row of the table. */
	private static final class Row
	{
		final String[] m_names;
		final String[] m_types;
		final int m_requestCode;

		Row(String[] names, String[] types, int requestCode)
		{
			m_names = names;
			m_types = types;
			m_requestCode = requestCode;
		}
	}

	/**
	 * LinkedHashMap keeps the table order that getKeys and findKeysNaming return. A later row with
	 * the same key replaces the earlier row's contents but keeps its position.
	 */
	private final Map<Integer, Row> m_rows = new LinkedHashMap<Integer, Row>();

	/**
	 * @param table
	 *          the rows; malformed rows are logged and left out
	 */
	public CmdHandlerRules(Object[][] table)
	{
		// A null table gives an empty rule set, so every lookup answers "no row".
		for (int i = 0; table != null && i < table.length; i++)
		{
			Object[] row = table[i];
			// A row is kept only when its key and request code are Integers and each field array
			// is a String[] or null. Elements after the fourth are ignored.
			if (row == null || row.length < 4 || !(row[0] instanceof Integer) || !(row[3] instanceof Integer)
					|| (row[1] != null && !(row[1] instanceof String[]))
					|| (row[2] != null && !(row[2] instanceof String[])))
			{
				LOG.error("CmdHandlerRules - malformed row " + i + " left out");
				continue;
			}
			String[] names = (String[]) row[1];
			String[] types = (String[]) row[2];
			// A length mismatch is only logged and the row is still kept. getTypes pads the
			// missing types with "Object".
			if (names != null && (types == null || types.length != names.length))
			{
				LOG.warn("CmdHandlerRules - row " + i + ": names and types differ in length");
			}
			m_rows.put((Integer) row[0], new Row(names, types, ((Integer) row[3]).intValue()));
		}
	}

	/**
	 * @return true when the table has a row for the key
	 */
	public boolean hasRule(int key)
	{
		return m_rows.containsKey(Integer.valueOf(key));
	}

	/**
	 * @return the keys in table order
	 */
	public int[] getKeys()
	{
		int[] keys = new int[m_rows.size()];
		int i = 0;
		for (Integer key : m_rows.keySet())
		{
			keys[i++] = key.intValue();
		}
		return keys;
	}

	/**
	 * @return the field names of the key's row (a copy), or null
	 */
	public String[] getNames(int key)
	{
		Row row = m_rows.get(Integer.valueOf(key));
		// A copy, so callers cannot change the stored row.
		return (row == null || row.m_names == null) ? null : row.m_names.clone();
	}

	/**
	 * @return the field types of the key's row, one per name ("Object" where a type is missing), or
	 *         null when the row has no names
	 */
	public String[] getTypes(int key)
	{
		Row row = m_rows.get(Integer.valueOf(key));
		if (row == null || row.m_names == null)
		{
			return null;
		}
		String[] types = new String[row.m_names.length];
		for (int i = 0; i < types.length; i++)
		{
			// Example: names {a, b, c} with types {"Integer"} give {"Integer", "Object",
			// "Object"}. Types beyond the names are ignored.
			types[i] = (row.m_types != null && i < row.m_types.length && row.m_types[i] != null) ? row.m_types[i] : "Object";
		}
		return types;
	}

	/**
	 * @return the request code of the key's row, or -1 when there is no row
	 */
	public int getRequestCode(int key)
	{
		Row row = m_rows.get(Integer.valueOf(key));
		return (row == null) ? -1 : row.m_requestCode;
	}

	/**
	 * @return the keys (table order) of the rows with the given request code that name one of the
	 *         given fields
	 */
	public int[] findKeysNaming(int requestCode, String[] names)
	{
		List<Integer> keys = new ArrayList<Integer>();
		for (Map.Entry<Integer, Row> entry : m_rows.entrySet())
		{
			Row row = entry.getValue();
			// A null names argument matches no row, so the result is empty.
			if (row.m_requestCode != requestCode || row.m_names == null || names == null)
			{
				continue;
			}
			boolean found = false;
			for (String rowName : row.m_names)
			{
				for (String name : names)
				{
					// A row matches when any of its names equals any given name. A null row name
					// never matches.
					found |= (rowName != null && rowName.equals(name));
				}
			}
			if (found)
			{
				keys.add(entry.getKey());
			}
		}
		int[] result = new int[keys.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = keys.get(i).intValue();
		}
		return result;
	}
}
