/*
 * Checks that CssServiceJLabel's six-argument setText leaves the label's text equal to the string
 * argument, with none of the other five values added to it.
 */
package css.device.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CssServiceJLabelTest
{
  @Test
  public void setTextShowsTheTextOnly()
  {
    CssServiceJLabel label = new CssServiceJLabel("first");
    assertEquals("first", label.getText());
    label.setText("second", 3, true, 480, 640, 12);
    assertEquals("second", label.getText());
  }
}
