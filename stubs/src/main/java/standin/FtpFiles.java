/*
 * Stands in for the device: the device's FTP service, an embedded ftpserver-core server on
 * 127.0.0.1 that serves the folder where the stand-in wrote its files, with anonymous login.
 */
package standin;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * FTP side of the stand-in.
 */
public class FtpFiles
{
	private final FtpServer m_server;

	public FtpFiles(String host, int port, File root) throws FtpException
	{
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(host);
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(host);
		data.setPassiveExternalAddress(host);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		serverFactory.addListener("default", listener.createListener());
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setAnonymousLoginEnabled(true);
		serverFactory.setConnectionConfig(connections.createConnectionConfig());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.getAbsolutePath());
		anonymous.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(anonymous);
		m_server = serverFactory.createServer();
		m_server.start();
	}

	public void close()
	{
		m_server.stop();
	}
}
