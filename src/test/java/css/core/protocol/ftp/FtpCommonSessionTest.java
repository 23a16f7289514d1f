/*
 * Runs the core ProtocolMultiplexer's FTP request codes against an Apache FtpServer embedded on
 * the loopback interface. setUp starts the server with an anonymous user whose home is a temporary
 * folder, then publishes its host and port through system properties. The test opens a session,
 * switches to binary type, downloads a file into new local folders, uploads it back, checks that a
 * missing file gives an error, and closes. tearDown closes the shared session before stopping the
 * server.
 */
package css.core.protocol.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import css.core.service.DataObject;
import css.core.service.ProtocolMultiplexer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The core multiplexer's FTP codes (1 open, 3 get, 5 put, 2 close) against an embedded FTP server
 * with an anonymous user.
 */
public class FtpCommonSessionTest
{
	/**
	 * The rule deletes the server home and the local copies after each test.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private FtpServer m_server;

	private File m_home;

	@Before
	public void setUp() throws Exception
	{
		// The anonymous user's FTP root, so a remote path such as "/meta.bin" is a file directly
		// in this folder.
		m_home = m_folder.newFolder("device");
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, and the real port is read after the server
		// starts.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(m_home.getAbsolutePath());
		// Without WritePermission the upload (code 5) would be refused.
		anonymous.setAuthorities(Arrays.asList(new org.apache.ftpserver.ftplet.Authority[] { new WritePermission() }));
		serverFactory.getUserManager().save(anonymous);
		m_server = serverFactory.createServer();
		m_server.start();
		// Read after start, because only then is the listener bound to its real port.
		int port = serverFactory.getListener("default").getPort();
		// The session is expected to find the server through these two properties.
		System.setProperty("css.device.host", "127.0.0.1");
		System.setProperty("css.device.ftp.port", String.valueOf(port));
	}

	@After
	public void tearDown()
	{
		// The session is closed first, so it is not left holding a connection to a server that is
		// already stopped.
		FtpCommonSession.close();
		m_server.stop();
	}

	@Test
	public void getsAndPutsBinaryFiles() throws Exception
	{
		// CR, LF, 0x81 and 0xFF bytes would be changed by an ASCII-mode transfer, so they show
		// that the bytes really arrive unchanged.
		byte[] content = new byte[] { 0, (byte) 0x81, 13, 10, 10, (byte) 0xff };
		Files.write(new File(m_home, "meta.bin").toPath(), content);
		// The cache/sub folders do not exist yet, so the download has to create them.
		File local = new File(m_folder.getRoot(), "cache/sub/meta.bin");
		ProtocolMultiplexer core = ProtocolMultiplexer.getCoreProtocolMultiplexer();
		String[] names = { "source", "destination" };
		String[] types = { "String", "String" };

		// Code 1 opens the session, and an error of 0 means success.
		assertEquals(0, core.request(1, null, null, null).getError());
		// "I" is the FTP image (binary) type, set before the transfers.
		FtpCommonSession.setTransferType("I");
		assertEquals(0, core.request(3, names, types, new Object[] { "/meta.bin", local.getPath() }).getError());
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
		assertEquals(0, core.request(5, names, types, new Object[] { local.getPath(), "/copy.bin" }).getError());
		assertArrayEquals(content, Files.readAllBytes(new File(m_home, "copy.bin").toPath()));

		// A missing remote file gives a non-zero error in the returned object rather than an
		// exception.
		DataObject missing = core.request(3, names, types, new Object[] { "/none.bin", local.getPath() + "2" });
		assertNotEquals(0, missing.getError());
		assertEquals(0, core.request(2, null, null, null).getError());
		// After code 2 closes the session, the multiplexer reports the plain FTP session type.
		assertEquals(FtpOperation.FtpType.FTP, ProtocolMultiplexer.getFTPSessionType());
	}
}
