package css.core.screens.component;

/**
 * A tab panel that wants to know when it is selected or unselected in a
 * {@link ServiceInternalMutableTabbedPanel}.
 */
public interface StateResponder {

	/**
	 * @return the listener told of the tab's state changes
	 */
	StateChangeListener getStateChangeListener();
}
