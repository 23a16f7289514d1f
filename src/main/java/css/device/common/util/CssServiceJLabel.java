package css.device.common.util;

import css.core.util.CssLogger;

import javax.swing.JLabel;

/**
  * This is a more generic type of CssJLabel used for data of all kinds.
  * Currently contains a single constructor that calls its ancestor.
  */
public class CssServiceJLabel extends JLabel
{
	private static final CssLogger LOG
	= CssLogger.getCssLogger(CssServiceJLabel.class);

	/**
	 * This constructor passes the label text on to JLabel.
	 * @param i_text The text that will be the label
	 */
	public CssServiceJLabel(String i_text)
	{
		// The JLabel constructor must run first, so the entry log comes after it and the label
		// already holds i_text.
		super(i_text);
		LOG.enter("CssServiceJLabel");

		LOG.exit("CssServiceJLabel");
		return;
	}

	/**
	 * Sets the label text; the remaining arguments are ignored.
	 * @param i_text The text that will be the label
	 * @param i_idx
	 * @param i_do_last_file
           * @param i_screen_ht
           * @param i_screen_wt
           * @param i_font_size
	 */
	public void setText(String i_text, int i_idx, boolean i_do_last_file,
			    int i_screen_ht, int i_screen_wt,
			    int i_font_size)
	{
		LOG.enter("setText");

		// Only the text is used; the index, last-file flag, screen sizes and font size have no
		// effect on the label.
		setText(i_text);

		LOG.exit("setText");
		return;
	}
}
