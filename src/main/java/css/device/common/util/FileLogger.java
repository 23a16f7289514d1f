package css.device.common.util;

import css.core.util.CssLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes captured text to a file the user picked: startLogging opens it, appendString adds text and
 * stopLogging closes it. Each call returns false on failure and leaves a message for
 * getStatusMessage. The methods are synchronized, since decoding appends while button handlers stop.
 */
public class FileLogger
{
	private static final CssLogger LOG = CssLogger.getCssLogger(FileLogger.class);

	private final File m_file;
	private Writer m_writer = null;
	private String m_statusMessage = "";

	/**
	 * @param file the capture file; it is created or replaced by startLogging
	 */
	public FileLogger(File file)
	{
		LOG.enter("FileLogger", file);
		m_file = file;
		LOG.exit("FileLogger");
	}

	/**
	 * Opens (creates or truncates) the capture file.
	 * @return true when the file is open for appending
	 */
	public synchronized boolean startLogging()
	{
		LOG.enter("startLogging");
		boolean status = false;
		if (m_file == null)
		{
			// The result is false; there is nothing to open.
			m_statusMessage = "No capture file was selected";
		}
		else if (m_writer != null)
		{
			// The result is true and the open file is kept; it is not reopened, which would
			// truncate it.
			m_statusMessage = "Capturing to " + m_file.getPath() + " is already running";
			status = true;
		}
		else
		{
			try
			{
				// With append false, an existing file is emptied. Text is written as UTF-8
				// whatever the platform default.
				m_writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(m_file, false), StandardCharsets.UTF_8));
				m_statusMessage = "Capturing to " + m_file.getPath();
				status = true;
			}
			catch (IOException | SecurityException e)
			{
				LOG.error("startLogging - unable to open " + m_file, e);
				// With the writer left null, later appends report "not running" instead of
				// writing.
				m_writer = null;
				m_statusMessage = "Unable to open the capture file " + m_file.getPath() + ": "
						+ e.getMessage();
			}
		}
		LOG.exit("startLogging", Boolean.valueOf(status));
		return status;
	}

	/**
	 * Appends the text as given (callers end it with a new line) and flushes it to the file.
	 * @return true when the text reached the file
	 */
	public synchronized boolean appendString(String text)
	{
		LOG.enter("appendString");
		boolean status = false;
		if (m_writer == null)
		{
			m_statusMessage = "Capturing is not running";
		}
		else
		{
			try
			{
				// Null text is written as the word "null".
				m_writer.write(text == null ? "null" : text);
				// The text is flushed on every append, so it is in the file even if stopLogging is
				// never reached.
				m_writer.flush();
				status = true;
			}
			catch (IOException e)
			{
				LOG.error("appendString - unable to write to " + m_file, e);
				// The writer stays open after a failed write, so later appends try again.
				m_statusMessage = "Unable to write to the capture file " + m_file.getPath() + ": "
						+ e.getMessage();
			}
		}
		LOG.exit("appendString", Boolean.valueOf(status));
		return status;
	}

	/**
	 * Closes the capture file. A logger that was never started stops successfully.
	 * @return true when the file is closed
	 */
	public synchronized boolean stopLogging()
	{
		LOG.enter("stopLogging");
		// True when nothing was running.
		boolean status = true;
		if (m_writer != null)
		{
			try
			{
				m_writer.close();
				m_statusMessage = "Capture stopped; saved in " + m_file.getPath();
			}
			catch (IOException e)
			{
				LOG.error("stopLogging - unable to close " + m_file, e);
				m_statusMessage = "Unable to close the capture file " + m_file.getPath() + ": "
						+ e.getMessage();
				status = false;
			}
			// The writer is cleared even when close failed, so startLogging can open the file
			// again, emptying it.
			m_writer = null;
		}
		LOG.exit("stopLogging", Boolean.valueOf(status));
		return status;
	}

	/**
	 * @return the message of the last call, e.g. why it failed
	 */
	public synchronized String getStatusMessage()
	{
		// This is an empty string until the first call sets a message.
		return m_statusMessage;
	}
}
