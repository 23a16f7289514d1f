package css.core.screens.component;

/**
 * Action a {@link ServicePanel} runs when its frame goes away (is hidden or disposed), or, from
 * {@link ServicePanel#getFrameRequestClosingListener()}, the request to close the frame.
 */
@FunctionalInterface
public interface FrameClosingListener {

	/**
	 * Runs the closing action.
	 */
	void actionPerformed();
}
