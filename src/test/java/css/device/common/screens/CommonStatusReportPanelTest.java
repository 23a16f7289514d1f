package css.device.common.screens;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A status file that breaks its DTD is named so in the report (the report of a valid file is
 * checked through the Service menu in CommonScreensJobTest).
 */
public class CommonStatusReportPanelTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Each item requires a name attribute, which the status file below leaves out.
	 */
	private static final String DTD = "<!ELEMENT status (item*)>\n<!ATTLIST status device CDATA #REQUIRED>\n"
		+ "<!ELEMENT item (#PCDATA)>\n<!ATTLIST item name CDATA #REQUIRED>\n";

	private File write(String name, String text) throws Exception
	{
		File file = new File(m_folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void reportNamesDtdViolations() throws Exception
	{
		File dtd = write("downloaded.dtd", DTD);
		// buildReport is given the DTD file directly; the file named in the DOCTYPE is never
		// written.
		File status = write("status_file.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE status SYSTEM \"status_file.dtd\">\n"
			+ "<status device=\"VPM\">\n  <item>running</item>\n</status>\n");
		String report = CommonStatusReportPanel.buildReport(status, dtd);
		assertTrue(report, report.contains("does not match its DTD"));
	}
}
