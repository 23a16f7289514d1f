package css.core.screens.component;

/**
 * Told when the panel of a {@link StateResponder} becomes the selected tab or stops being it.
 */
@FunctionalInterface
public interface StateChangeListener {

	/**
	 * Selection state of a tab.
	 */
	enum State {
		/** The panel became the selected tab. */
		SELECTED,
		/** The panel stopped being the selected tab. */
		UNSELECTED
	}

	/**
	 * Called on every state change.
	 *
	 * @param state the new state
	 */
	void stateChanged(State state);
}
