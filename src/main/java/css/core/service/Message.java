package css.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A message with named, typed parameters sent through a {@link SessionIfc}.
 */
public class Message implements MessageIfc
{
	/**
	 * These are three parallel lists, and one index is one parameter. Only addParameter grows
	 * them, so they stay the same length.
	 */
	private final List<String> m_names = new ArrayList<String>();

	private final List<Class<?>> m_types = new ArrayList<Class<?>>();

	private final List<Object> m_values = new ArrayList<Object>();

	private int m_protocolKey = 0;

	private DataObject m_response = null;

	/**
	 * Adds a parameter without a value; adding a name again changes its type.
	 */
	public void addParameter(String name, Class<?> type)
	{
		// indexOf compares with equals, so a null name is stored and found like any other name.
		int index = m_names.indexOf(name);
		if (index < 0)
		{
			m_names.add(name);
			m_types.add(type);
			m_values.add(null);
		}
		else
		{
			m_types.set(index, type);
		}
	}

	/**
	 * Sets the value of a parameter, adding it (typed by the value) when it is missing.
	 */
	public void setParameterValue(String name, Object value)
	{
		int index = m_names.indexOf(name);
		if (index < 0)
		{
			// A new parameter is typed by the value's class, or Object for null. addParameter
			// appended it, so it is the last one.
			addParameter(name, (value == null) ? Object.class : value.getClass());
			index = m_names.size() - 1;
		}
		m_values.set(index, value);
	}

	/**
	 * @return the value of the parameter, or null
	 */
	public Object getParameterValue(String name)
	{
		int index = m_names.indexOf(name);
		return (index < 0) ? null : m_values.get(index);
	}

	public void setProtocolKey(int key)
	{
		m_protocolKey = key;
	}

	@Override
	public int getProtocolKey()
	{
		return m_protocolKey;
	}

	@Override
	public int getError()
	{
		// Before an answer is set, the error reads as 0, which is success.
		return (m_response == null) ? 0 : m_response.getError();
	}

	@Override
	public String[] getParameterNames()
	{
		return m_names.toArray(new String[m_names.size()]);
	}

	@Override
	public String[] getParameterTypes()
	{
		String[] types = new String[m_types.size()];
		for (int i = 0; i < types.length; i++)
		{
			Class<?> type = m_types.get(i);
			// Simple names give "Integer" or "String[]", the type names typeClass reads.
			types[i] = (type == null) ? "Object" : type.getSimpleName();
		}
		return types;
	}

	@Override
	public Object[] getParameterValues()
	{
		return m_values.toArray();
	}

	@Override
	public void setResponse(DataObject response)
	{
		m_response = response;
	}

	@Override
	public DataObject getResponse()
	{
		return m_response;
	}

	@Override
	public String toString()
	{
		return "Message[" + m_protocolKey + " " + m_names + "=" + m_values + "]";
	}
}
