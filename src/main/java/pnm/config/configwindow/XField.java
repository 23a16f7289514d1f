package pnm.config.configwindow;

/**
 * A field of a device configuration window: its name, the window it belongs to, its row (for a
 * field in a table, one XField per row) and its current value.
 */
public class XField
{
  private final String m_windowName;
  private final String m_name;
  private final int m_row;
  private String m_currentValue;

  public XField(String p_windowName, String p_name, int p_row, String p_currentValue)
  {
    m_windowName = p_windowName;
    m_name = p_name;
    m_row = p_row;
    m_currentValue = p_currentValue;
  }

  public String getWindowName()
  {
    return m_windowName;
  }

  public String getName()
  {
    return m_name;
  }

  public int getRow()
  {
    return m_row;
  }

  /**
   * Only the value changes, so only it is read and written under the lock; the other fields are
   * final.
   */
  public synchronized String getCurrentValue()
  {
    return m_currentValue;
  }

  public synchronized void setCurrentValue(String p_value)
  {
    m_currentValue = p_value;
  }

  public String toString()
  {
    // This reads through the getter so the value is taken under the lock, e.g. "w/f[2]=5".
    return m_windowName + "/" + m_name + "[" + m_row + "]=" + getCurrentValue();
  }
}
