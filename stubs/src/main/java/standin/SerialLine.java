/*
 * Stands in for the device: the comparator's serial port as a terminal server offers it, a TCP
 * socket on 127.0.0.1 taking one command line and giving one answer line.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * Serial side of the stand-in.
 */
public class SerialLine implements Runnable
{
	private final ServerSocket m_socket;
	private final UnaryOperator<String> m_commands;

	public SerialLine(String host, int port, UnaryOperator<String> commands) throws IOException
	{
		m_socket = new ServerSocket(port, 5, InetAddress.getByName(host));
		m_commands = commands;
		Thread t = new Thread(this, "stand-in serial");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run()
	{
		while (!m_socket.isClosed())
		{
			try
			{
				final Socket client = m_socket.accept();
				Thread t = new Thread(() -> serve(client), "stand-in serial client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void serve(Socket client)
	{
		try (Socket s = client;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
						StandardCharsets.US_ASCII));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				out.print(m_commands.apply(line.trim()) + "\r\n");
				out.flush();
			}
		}
		catch (IOException e)
		{
			// the program closed the line
		}
	}

	public void close() throws IOException
	{
		m_socket.close();
	}
}
