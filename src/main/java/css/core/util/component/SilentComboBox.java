package css.core.util.component;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;

/**
 * Combo box whose selection can be changed by the program without firing item or action events,
 * so listeners react only to the user's selections.
 *
 * @param <E> type of the items
 */
public class SilentComboBox<E> extends JComboBox<E>
{
  private static final long serialVersionUID = 1L;

  /** True while the selection is changed silently. */
  private boolean m_silent = false;

  /**
   * @param p_items the items, in order
   */
  public SilentComboBox(E[] p_items)
  {
    super(p_items);
  }

  /**
   * Selects the item without firing item or action events.
   *
   * @param p_item the item to select
   */
  public void setSelectedItemSilently(E p_item)
  {
    // The flag is cleared in finally, so an exception thrown by a model or listener never leaves
    // the box silent.
    m_silent = true;
    try
    {
      setSelectedItem(p_item);
    }
    finally
    {
      m_silent = false;
    }
  }

  /**
   * Passes on only the selection of the new item: the users of this combo send one command per
   * selection, so the deselection of the old item is not reported.
   */
  @Override
  protected void fireItemStateChanged(ItemEvent p_event)
  {
    if (!m_silent && p_event.getStateChange() == ItemEvent.SELECTED)
    {
      super.fireItemStateChanged(p_event);
    }
  }

  /**
   * Action events are held back only while silent. Unlike item events, both selection and
   * deselection paths still fire them.
   */
  @Override
  protected void fireActionEvent()
  {
    if (!m_silent)
    {
      super.fireActionEvent();
    }
  }
}
