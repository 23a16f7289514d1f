/*
 * Builds a UIButtonField whose application class is given by name and presses its button on the
 * event thread. It counts how often CountingAppln.configButtonPressed runs and records which
 * window it received. A press is ignored until a parent window is set, and also while context help
 * is enabled; disabling context help restores normal presses. The context-help flag is global, so
 * it is reset after each test.
 */
package pnm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import pnm.config.misc.AbstractConfigButtonAppln;
import pnm.ui.contexthelp.ContextHelp;
import pnm.util.EngineUtilities;

/**
 * A UIButtonField runs its button application on a press, except in context help mode.
 */
public class UIButtonFieldTest
{
  /** The button application under test: counts presses and keeps the window it got. */
  public static class CountingAppln extends AbstractConfigButtonAppln
  {
    /**
     * Static because the field creates the application from its class name and the test never
     * holds that instance; the test resets it at its start.
     */
    static int c_presses = 0;
    static Object c_window = null;

    public void configButtonPressed(Object parentWindow)
    {
      c_presses++;
      c_window = parentWindow;
    }
  }

  @BeforeClass
  public static void setUpClass()
  {
    // Batch mode, so nothing shown during a press can block the test.
    PnmDialog.setBatchMode();
  }

  @After
  public void tearDown()
  {
    EngineUtilities.setContextHelpEnable(false);
  }

  private static void press(final UIButtonField field) throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        ((JButton) field.getComponent()).doClick();
      }
    });
  }

  @Test
  public void pressRunsApplicationUnlessContextHelpIsOn() throws Exception
  {
    CountingAppln.c_presses = 0;
    // Only the class name is passed, so CountingAppln must stay public and static for the field to
    // create it.
    UIButtonField field = new UIButtonField("f", true, "Configure", CountingAppln.class.getName());
    Object window = new Object();

    press(field); // no parent window yet: ignored
    assertEquals(0, CountingAppln.c_presses);

    field.setParentWindow(window);
    press(field);
    assertEquals(1, CountingAppln.c_presses);
    // The application receives exactly the object given to setParentWindow.
    assertSame(window, CountingAppln.c_window);

    ((ContextHelp) field.getComponent()).setContextHelpText("Opens the configuration.");
    // With help text set and context help enabled, the next press leaves the count at 1.
    EngineUtilities.setContextHelpEnable(true);
    press(field);
    assertEquals(1, CountingAppln.c_presses);

    EngineUtilities.setContextHelpEnable(false);
    press(field);
    // The count reaches 2, showing that the earlier press was skipped only because of the
    // context-help flag.
    assertEquals(2, CountingAppln.c_presses);
  }
}
