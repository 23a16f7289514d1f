/*
 * Checks FileLogger against a JUnit temporary folder. A capture session writes the appended
 * strings to the file in order and refuses appends after it is stopped. Pointing the logger at a
 * directory makes startLogging fail with a status message naming that path.
 */
package css.device.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The capture file: started, appended to and stopped; failures leave a status message.
 */
public class FileLoggerTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void capturesAppendedText() throws Exception
	{
		// The file is not created beforehand; after stopLogging it holds exactly the two appended
		// strings, with nothing added between them.
		File file = new File(m_folder.getRoot(), "capture.txt");
		FileLogger logger = new FileLogger(file);
		assertTrue(logger.startLogging());
		assertTrue(logger.appendString("a::one\n"));
		assertTrue(logger.appendString("b::two\n"));
		assertTrue(logger.stopLogging());
		assertEquals("a::one\nb::two\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// After stopping, appendString reports the refusal by returning false; no exception is
		// expected.
		assertFalse("no append after stop", logger.appendString("c\n"));
	}

	@Test
	public void unopenableFileGivesMessage()
	{
		// A directory cannot be opened as a capture file, which provides the failure case.
		FileLogger logger = new FileLogger(m_folder.getRoot());
		assertFalse(logger.startLogging());
		assertTrue(logger.getStatusMessage(), logger.getStatusMessage().contains(m_folder.getRoot().getPath()));
	}
}
