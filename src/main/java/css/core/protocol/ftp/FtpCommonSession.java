package css.core.protocol.ftp;

import css.core.service.ProtocolMultiplexer;
import css.core.util.CssLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The one file transfer session with the device (commons-net FTP client): anonymous login,
 * passive mode, host and port from the settings css.device.host and css.device.ftp.port.
 * Every method answers 0 on success, otherwise the FTP reply code of the refusal or a
 * {@link ProtocolMultiplexer} error code.
 */
public final class FtpCommonSession
{
	private static final CssLogger LOG = CssLogger.getCssLogger(FtpCommonSession.class);

	private static final String ANONYMOUS_USER = "anonymous";

	private static final String ANONYMOUS_PASSWORD = "css@localhost";

	/**
	 * One client serves every caller; the public methods are static synchronized, so they lock the
	 * class around it.
	 */
	private static FTPClient c_client = null;

	/** "I" binary (the default) or "A" ASCII. */
	private static String c_transferType = "I";

	private static String c_lastErrorText = null;

	private FtpCommonSession()
	{
	}

	/**
	 * @return the kind of session this class opens
	 */
	public static FtpOperation.FtpType getSessionType()
	{
		return FtpOperation.FtpType.FTP;
	}

	/**
	 * Sets the transfer type: "I" (image, binary) or "A" (ASCII). It applies to the open session
	 * at once and to the sessions opened later.
	 */
	public static synchronized void setTransferType(String type)
	{
		LOG.enter("setTransferType", type);
		// Anything other than "A" in any case, null included, selects binary.
		c_transferType = "A".equalsIgnoreCase(type) ? "A" : "I";
		if (c_client != null && c_client.isConnected())
		{
			try
			{
				applyTransferType();
			}
			catch (IOException e)
			{
				LOG.warn("setTransferType - could not set the type " + type, e);
			}
		}
		LOG.exit("setTransferType");
	}

	/**
	 * Opens the session; an open session is closed first.
	 */
	public static synchronized int open()
	{
		LOG.enter("open");
		// Each open starts from a new client; the previous connection is logged out and dropped.
		close();
		String host = System.getProperty("css.device.host", "127.0.0.1");
		int port = Integer.getInteger("css.device.ftp.port", 16021).intValue();
		FTPClient client = new FTPClient();
		// The same property sets the connect timeout and the socket timeout, in milliseconds
		// (default 5000).
		client.setConnectTimeout(Integer.getInteger("css.device.ftp.timeout", 5000).intValue());
		client.setDefaultTimeout(Integer.getInteger("css.device.ftp.timeout", 5000).intValue());
		int error;
		try
		{
			client.connect(host, port);
			// connect returns once the TCP link is up even if the server's greeting refuses, so
			// the reply code is checked.
			if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
			{
				error = fail(client, "connection refused: " + client.getReplyString());
			}
			else if (!client.login(ANONYMOUS_USER, ANONYMOUS_PASSWORD))
			{
				error = fail(client, "anonymous login refused: " + client.getReplyString());
			}
			else
			{
				client.enterLocalPassiveMode();
				// c_client must be set before applyTransferType, which reads it; if that call
				// throws, the catch clears c_client again.
				c_client = client;
				applyTransferType();
				error = ProtocolMultiplexer.NO_ERROR;
			}
		}
		catch (IOException e)
		{
			LOG.warn("open - no FTP session with " + host + ":" + port, e);
			c_lastErrorText = "FTP connection to " + host + ":" + port + " failed: " + e.getMessage();
			// A half-opened client is disconnected so no socket stays open after a failed open.
			disconnect(client);
			c_client = null;
			error = ProtocolMultiplexer.ERROR_COMMUNICATION;
		}
		LOG.exit("open", new Integer(error));
		return error;
	}

	/**
	 * Closes the session; closing a closed session is no error.
	 */
	public static synchronized int close()
	{
		if (c_client != null)
		{
			try
			{
				// A failed logout is only logged; the disconnect below still runs.
				c_client.logout();
			}
			catch (IOException e)
			{
				LOG.debug("close - logout failed", e);
			}
			disconnect(c_client);
			c_client = null;
		}
		return ProtocolMultiplexer.NO_ERROR;
	}

	/**
	 * Copies the device file to the local path, creating its folders.
	 */
	public static synchronized int get(String devicePath, String localPath)
	{
		LOG.enter("get", devicePath, localPath);
		if (c_client == null || !c_client.isConnected())
		{
			c_lastErrorText = "No FTP session is open";
			return ProtocolMultiplexer.ERROR_COMMUNICATION;
		}
		int error;
		File localFile = new File(localPath);
		File folder = localFile.getAbsoluteFile().getParentFile();
		// getAbsoluteFile gives a bare file name its working folder as parent, so only a missing
		// folder is created.
		if (folder != null && !folder.isDirectory() && !folder.mkdirs())
		{
			c_lastErrorText = "Cannot create the folder " + folder;
			return ProtocolMultiplexer.ERROR_BAD_PARAMETERS;
		}
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(localFile);
			boolean done = c_client.retrieveFile(devicePath, out);
			// The file is closed before the result is checked, so it is complete, or can be
			// deleted on a refusal.
			out.close();
			out = null;
			if (done)
			{
				error = ProtocolMultiplexer.NO_ERROR;
			}
			else
			{
				error = refusal("get " + devicePath);
				// A refused transfer leaves no partial local file.
				localFile.delete();
			}
		}
		catch (IOException e)
		{
			LOG.warn("get - transfer of " + devicePath + " failed", e);
			c_lastErrorText = "Transfer of " + devicePath + " failed: " + e.getMessage();
			error = ProtocolMultiplexer.ERROR_COMMUNICATION;
			localFile.delete();
		}
		finally
		{
			// This only closes the stream when an exception skipped the close above.
			closeQuietly(out);
		}
		LOG.exit("get", new Integer(error));
		return error;
	}

	/**
	 * Copies the local file to the device path.
	 */
	public static synchronized int put(String localPath, String devicePath)
	{
		LOG.enter("put", localPath, devicePath);
		if (c_client == null || !c_client.isConnected())
		{
			c_lastErrorText = "No FTP session is open";
			return ProtocolMultiplexer.ERROR_COMMUNICATION;
		}
		int error;
		InputStream in = null;
		try
		{
			in = new FileInputStream(localPath);
			// A missing local file throws FileNotFoundException and is reported as
			// ERROR_COMMUNICATION.
			error = c_client.storeFile(devicePath, in) ? ProtocolMultiplexer.NO_ERROR : refusal("put " + devicePath);
		}
		catch (IOException e)
		{
			LOG.warn("put - transfer of " + localPath + " failed", e);
			c_lastErrorText = "Transfer of " + localPath + " failed: " + e.getMessage();
			error = ProtocolMultiplexer.ERROR_COMMUNICATION;
		}
		finally
		{
			closeQuietly(in);
		}
		LOG.exit("put", new Integer(error));
		return error;
	}

	/**
	 * @return the text of the last failure, or null
	 */
	public static synchronized String getLastErrorText()
	{
		return c_lastErrorText;
	}

	private static void applyTransferType() throws IOException
	{
		c_client.setFileType("A".equals(c_transferType) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
	}

	private static int refusal(String what)
	{
		int reply = c_client.getReplyCode();
		c_lastErrorText = "FTP " + what + " refused: " + c_client.getReplyString();
		LOG.warn(c_lastErrorText);
		// A reply code of 0 would read as success, so it becomes ERROR_DEVICE.
		return (reply != 0) ? reply : ProtocolMultiplexer.ERROR_DEVICE;
	}

	private static int fail(FTPClient client, String text)
	{
		int reply = client.getReplyCode();
		c_lastErrorText = text;
		LOG.warn("open - " + text);
		disconnect(client);
		c_client = null;
		return (reply != 0) ? reply : ProtocolMultiplexer.ERROR_DEVICE;
	}

	private static void disconnect(FTPClient client)
	{
		if (client.isConnected())
		{
			try
			{
				client.disconnect();
			}
			catch (IOException e)
			{
				LOG.debug("disconnect failed", e);
			}
		}
	}

	private static void closeQuietly(java.io.Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				LOG.debug("close failed", e);
			}
		}
	}
}
