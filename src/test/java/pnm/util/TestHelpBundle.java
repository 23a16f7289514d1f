/*
 * A fixed bundle loaded by name in TranslatorTest: a plain greeting and two context-help keys, one
 * with Conf and one with Service.
 */
package pnm.util;

import java.util.ListResourceBundle;

/**
 * Bundle for TranslatorTest.
 */
public class TestHelpBundle extends ListResourceBundle
{
  protected Object[][] getContents()
  {
    return new Object[][] {
      {"greeting", "Hello"},
      {"CSS_Conf_channelnumber", "Conf help"},
      {"CSS_Service_channelnumber", "Service help"},
    };
  }
}
