package css.core.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds components to a container laid out by a GridBagLayout in one call.
 */
public final class GridBagAdder
{
  private GridBagAdder()
  {
  }

  /**
   * Adds p_child to p_parent with the constraints given.
   */
  public static void add(Container p_parent, Component p_child, int p_gridx, int p_gridy,
      double p_weightx, double p_weighty, int p_gridwidth, int p_gridheight, int p_anchor, int p_fill,
      int p_insetTop, int p_insetLeft, int p_insetBottom, int p_insetRight, int p_ipadx, int p_ipady)
  {
    // The GridBagConstraints constructor takes width and height before the weights. That order is
    // the reverse of this method's parameters, so the arguments are reordered here.
    GridBagConstraints gbc = new GridBagConstraints(p_gridx, p_gridy, p_gridwidth, p_gridheight,
        p_weightx, p_weighty, p_anchor, p_fill,
        new Insets(p_insetTop, p_insetLeft, p_insetBottom, p_insetRight), p_ipadx, p_ipady);
    p_parent.add(p_child, gbc);
  }
}
