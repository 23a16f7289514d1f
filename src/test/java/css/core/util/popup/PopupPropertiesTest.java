/*
 * Checks that PopupProperties.addMessages loads message files into the codes that
 * Popup.getMessageString looks up, returning 0 when the file loads and an error code when it is
 * missing or has a bad key, and that a code with no message gives back its own number.
 */
package css.core.util.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import css.core.util.CssErrorCodes;
import css.core.util.DeviceConstants;

/**
 * Message files and code lookup.
 */
public class PopupPropertiesTest
{
  @Test
  public void comparatorMessagesLoadAndFormatTheSubsiteList()
  {
    assertEquals(0, PopupProperties.addMessages(DeviceConstants.COMPARATOR_SERVICE_ERROR_MESSAGES_FILE));

    // The loaded message has a %s slot that String.format fills with the subsite list.
    String text = String.format(Popup.getMessageString(-393416), "3, 9");
    assertTrue(text, text.contains("3, 9"));
    assertFalse(text, text.contains("%s"));
    // Text starting with Error code would mean no message was found for the code.
    assertFalse(Popup.getMessageString(-327684).startsWith("Error code"));
  }

  @Test
  public void vpmMessagesLoad()
  {
    assertEquals(0, PopupProperties.addMessages(
        css.device.common.util.DeviceConstants.VPM_SERVICE_ERROR_MESSAGES_FILE));
  }

  @Test
  public void unknownCodeGivesItsNumber()
  {
    assertEquals("Error code -1", Popup.getMessageString(-1));
  }

  @Test
  public void missingFileGivesErrorCode()
  {
    assertEquals(CssErrorCodes.MESSAGE_FILE_NOT_FOUND, PopupProperties.addMessages("no/such/messages.properties"));
  }

  @Test
  public void fileWithBadKeyGivesErrorCodeAndLoadsNothing() throws IOException
  {
    File file = File.createTempFile("messages", ".properties");
    file.deleteOnExit();
    OutputStream out = new FileOutputStream(file);
    try
    {
      out.write("-7=seven\nnot_a_code=text\n".getBytes(StandardCharsets.UTF_8));
    }
    finally
    {
      out.close();
    }

    assertEquals(CssErrorCodes.MESSAGE_FILE_READ_ERROR, PopupProperties.addMessages(file.getPath()));
    // The valid line before the bad key was not kept either, so a file loads whole or not at all.
    assertEquals("Error code -7", Popup.getMessageString(-7));
  }
}
