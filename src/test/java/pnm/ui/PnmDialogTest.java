/*
 * Checks that after PnmDialog.setBatchMode every dialog call returns at once with a fixed answer:
 * false, BATCH_MODE or null. None of the calls hands its message to the installed dispatcher, and
 * no window ends up showing. The dispatcher is reset to null after each test so it does not carry
 * into other tests.
 */
package pnm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class PnmDialogTest
{
  @After
  public void tearDown()
  {
    PnmDialog.setDispatcher(null);
  }

  /**
   * The timeout fails the test instead of hanging if any call waits for user input.
   */
  @Test(timeout = 10000)
  public void batchModeReturnsWithoutShowingAnything()
  {
    final List<String> dispatched = new ArrayList<String>();
    // Records every message it receives; the list must stay empty, so info, warning and error
    // never reach it in batch mode.
    PnmDialog.setDispatcher(new PnmDialogDispatcher()
    {
      public void dispatchInfo(String p_sMessage)
      {
        dispatched.add(p_sMessage);
      }

      public void dispatchWarning(String p_sMessage, boolean p_bModal)
      {
        dispatched.add(p_sMessage);
      }

      public void dispatchError(String p_sMessage)
      {
        dispatched.add(p_sMessage);
      }
    });
    PnmDialog.setBatchMode();

    assertFalse(PnmDialog.confirm(null, "Continue?"));
    assertEquals(PnmDialog.DialogOption.BATCH_MODE, PnmDialog.showYesNoDialogWithBreakOps(null, "Continue?", "Title"));
    assertNull(PnmDialog.showInputDialog(null, "Pick", "Title", new String[] {"a", "b"}, "a"));
    PnmDialog.info(null, "info");
    PnmDialog.warning(null, "warning");
    PnmDialog.error(null, "error");

    assertEquals(0, dispatched.size());
    // Checked over every window the JVM knows, including any left by other tests in the same run.
    for (Window window : Window.getWindows())
    {
      assertFalse(window.isShowing());
    }
  }
}
