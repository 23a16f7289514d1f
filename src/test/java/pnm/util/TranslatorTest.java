/*
 * Tests that Translator returns the text itself when the bundle or key is missing, and how
 * context-help keys are built from pnm.viewname, a context and a description. The pnm.viewname
 * property is saved and restored around each test because one test sets it.
 */
package pnm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TranslatorTest
{
  private String m_savedView;

  @Before
  public void setUp()
  {
    m_savedView = System.getProperty("pnm.viewname");
  }

  @After
  public void tearDown()
  {
    if (null == m_savedView)
    {
      System.clearProperty("pnm.viewname");
    }
    else
    {
      System.setProperty("pnm.viewname", m_savedView);
    }
  }

  @Test
  public void missingBundleKeyOrTranslatorGivesTheTextBack()
  {
    // No bundle exists under this name, yet translate still returns the input instead of failing.
    assertEquals("Some text", new Translator("pnm.util.NoSuchBundle").translate("Some text"));
    assertEquals("absent", new Translator("pnm.util.TestHelpBundle").translate("absent"));
    assertEquals("Hello", new Translator("pnm.util.TestHelpBundle").translate("greeting"));
    // No translator is created for id 97 in these tests, so the text comes back unchanged.
    assertEquals("text", Translator.defaultTranslate(97, "text"));
  }

  @Test
  public void contextHelpKeyIsViewContextAndPlainLowerCaseDescription()
  {
    Translator.createTranslator(3, "pnm.util.TestHelpBundle");
    Translator.createTranslator(12, "pnm.util.TestHelpBundle");
    System.setProperty("pnm.viewname", "CSS");

    assertEquals("Conf help", Translator.translateContextHelpText("Channel Number"));
    assertEquals("Service help", Translator.translateContextHelpTextService("Channel [R]Number\u00AE"));
    // Unlike translate, a missing help key gives null here rather than the text.
    assertNull(Translator.translateContextHelpText("Unknown Field"));
  }
}
