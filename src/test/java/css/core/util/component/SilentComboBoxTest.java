/*
 * Checks that setSelectedItemSilently changes the selection of a SilentComboBox without telling
 * its item listeners, while setSelectedItem still notifies them.
 */
package css.core.util.component;

import static org.junit.Assert.assertEquals;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Silent selection fires no item event; normal selection does.
 */
public class SilentComboBoxTest
{
  @Test
  public void silentSelectionFiresNoItemEvent()
  {
    SilentComboBox<String> box = new SilentComboBox<String>(new String[] { "a", "b", "c" });
    final List<ItemEvent> events = new ArrayList<ItemEvent>();
    box.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        events.add(e);
      }
    });

    box.setSelectedItemSilently("b");
    assertEquals("b", box.getSelectedItem());
    // The listener saw nothing, though the selection moved from a to b.
    assertEquals(0, events.size());

    // A normal change after the silent one must still reach the listeners.
    box.setSelectedItem("c");
    assertEquals("c", box.getSelectedItem());
    // only the SELECTED event for "c" (no DESELECTED for "b")
    assertEquals(1, events.size());
    assertEquals(ItemEvent.SELECTED, events.get(0).getStateChange());
  }
}
