package css.core.util.popup;

import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pnm.ui.PnmDialog;

/**
 * In batch mode the popups only log, so they return at once; a question counts as declined.
 */
public class PopupBatchModeTest
{
  @BeforeClass
  public static void batchMode()
  {
    // Batch mode holds for the whole class and goes back to GUI mode after, so later tests are not
    // left in batch mode.
    PnmDialog.setBatchMode();
  }

  @AfterClass
  public static void guiMode()
  {
    PnmDialog.setGUIMode();
  }

  /**
   * A popup that waited for a user would fail the test here instead of hanging it.
   */
  @Test(timeout = 10000)
  public void popupsReturnAtOnce()
  {
    new ErrorPopup().display(-393419);
    new ErrorPopup().display("text");
    new InfoPopup().display(-393418);

    ConfirmationPopup popup = new ConfirmationPopup();
    popup.display("Test Pattern is running. Do you wish to close screen?");
    // A question in batch mode counts as declined.
    assertFalse(popup.getStatus());
  }
}
