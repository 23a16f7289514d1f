package css.core.service;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The answer of one protocol request: an error code (0 when the request succeeded), a text for the
 * error, and the values of the request's named fields in the order of their names.
 */
public class DataObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * These defaults make the no-argument constructor a successful answer without values.
	 */
	private int m_error = 0;

	private String m_errorMessage = null;

	private String[] m_names = new String[0];

	private Object[] m_values = new Object[0];

	/**
	 * A successful answer without values.
	 */
	public DataObject()
	{
	}

	/**
	 * An answer without values carrying the given error code.
	 */
	public DataObject(int error)
	{
		this(error, null);
	}

	/**
	 * An answer without values carrying the given error code and its text.
	 */
	public DataObject(int error, String errorMessage)
	{
		m_error = error;
		m_errorMessage = errorMessage;
	}

	/**
	 * An answer with the given error code and the values of the named fields, in the names' order.
	 */
	public DataObject(int error, String[] names, Object[] values)
	{
		this(error, null, names, values);
	}

	/**
	 * An answer with the given error code, its text and the values of the named fields.
	 */
	public DataObject(int error, String errorMessage, String[] names, Object[] values)
	{
		m_error = error;
		m_errorMessage = errorMessage;
		setValues(names, values);
	}

	/**
	 * @return 0 on success, otherwise the error code of the request
	 */
	public int getError()
	{
		return m_error;
	}

	/**
	 * @return a text describing the error, or null
	 */
	public String getErrorMessage()
	{
		return m_errorMessage;
	}

	/**
	 * @return the field names, never null
	 */
	public String[] getNames()
	{
		// A copy, so callers cannot change the stored names.
		return m_names.clone();
	}

	/**
	 * @return the value of the named field, or null when the answer has no such field
	 */
	public Object getValue(String name)
	{
		// When a name repeats, the first one wins. A null name finds nothing and gives null.
		for (int i = 0; i < m_names.length; i++)
		{
			if (m_names[i] != null && m_names[i].equals(name))
			{
				return m_values[i];
			}
		}
		return null;
	}

	/**
	 * @return the values in the order of the names, never null
	 */
	public Object[] getValues()
	{
		return m_values.clone();
	}

	protected void setError(int error)
	{
		m_error = error;
	}

	protected void setErrorMessage(String errorMessage)
	{
		m_errorMessage = errorMessage;
	}

	/**
	 * Sets the names and their values; missing values are null, extra values are dropped.
	 */
	protected void setValues(String[] names, Object[] values)
	{
		m_names = (names == null) ? new String[0] : names.clone();
		// m_values always has the length of m_names, so getValue and toString can index values by
		// name position.
		m_values = new Object[m_names.length];
		for (int i = 0; values != null && i < values.length && i < m_values.length; i++)
		{
			m_values[i] = values[i];
		}
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder("DataObject[error=").append(m_error);
		if (m_errorMessage != null)
		{
			text.append(" (").append(m_errorMessage).append(')');
		}
		for (int i = 0; i < m_names.length; i++)
		{
			Object value = m_values[i];
			// Object arrays print element by element. Primitive arrays are not Object[] and print
			// as type and hash.
			text.append(", ").append(m_names[i]).append('=')
					.append(value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value));
		}
		return text.append(']').toString();
	}
}
