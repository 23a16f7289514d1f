package pnm.config.misc;

/**
 * Base of the applications that a configuration window button (pnm.ui.UIButtonField) runs when it
 * is pressed. Subclasses are created by class name, so they need a public no-argument constructor.
 */
public abstract class AbstractConfigButtonAppln
{
  /**
   * Called when the button is pressed.
   *
   * @param parentWindow the window the button belongs to (the button field's parent window)
   */
  public abstract void configButtonPressed(Object parentWindow);
}
