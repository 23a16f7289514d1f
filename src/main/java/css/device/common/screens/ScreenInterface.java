package css.device.common.screens;

import pnm.ui.UIInternalFrame;

/**
 * A screen driven by a {@link GenericScreenMaker}: the maker builds it once into its frame and
 * initializes it each time the screen is shown again. The rule tables of the maker name the
 * screen's public methods and component fields; a screen is normally a JPanel, which the maker
 * puts into the frame.
 */
public interface ScreenInterface
{
	/**
	 * Called once, before the frame shows and before the "INI" rows run.
	 *
	 * @param window
	 *          the frame the screen is shown in
	 */
	void buildScreen(UIInternalFrame window);

	/**
	 * Called each time the maker shows the screen again, before the "INI" rows run again.
	 */
	void initialize();
}
