package pnm.util;

/**
 * Receives the menu operations of a window. Each menu item names an operation and the class that
 * handles it; the window calls operationSelected on one instance of that class.
 */
public interface OperationHandlerIfc
{
  /**
   * Called when a menu item is selected
   *
   * @param operationName     name specified in the menu definition file
   * @param sourceApplication object that generated the event
   */
  void operationSelected(String operationName, Object sourceApplication);
}
