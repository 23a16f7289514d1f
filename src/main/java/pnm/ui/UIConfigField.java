package pnm.ui;

import java.awt.Component;

/**
 * Base of the fields shown on a configuration window. A field has a name, may be hidden, may show
 * a label, may be enabled, and knows the window object it belongs to.
 */
public abstract class UIConfigField
{
  /** The window object the field belongs to; handed to applications the field runs. */
  protected Object m_windowId = null;

  /**
   * Null for every UIButtonField, whose constructor does not pass its name up.
   */
  protected String m_sName;
  protected boolean m_bVisible;
  protected boolean m_bHasLabel;
  /**
   * Only the starting value; UIButtonField.setState changes the button directly without updating
   * this flag.
   */
  protected boolean m_bEnabled;

  /**
   * @param p_sName name of the field (may be null)
   * @param p_bVisible true if the field is shown
   * @param p_bHasLabel true if the field shows a label next to its component
   * @param p_bEnabled true if the field starts enabled
   */
  protected UIConfigField(String p_sName, boolean p_bVisible, boolean p_bHasLabel, boolean p_bEnabled)
  {
    m_sName = p_sName;
    m_bVisible = p_bVisible;
    m_bHasLabel = p_bHasLabel;
    m_bEnabled = p_bEnabled;
  }

  /**
   * @return the component that shows this field
   */
  public abstract Component getComponent();
}
