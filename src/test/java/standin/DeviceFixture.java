package standin;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JInternalFrame;

import css.core.appservices.cs.ConnectionService;
import pnm.ui.PnmDialog;
import pnm.ui.UIWindow;

/**
 * Test support for the job tests: starts the device stand-in of a kind on free local ports, shows a
 * main window and connects the program to the stand-in as the start does.
 */
public final class DeviceFixture implements AutoCloseable
{
	/**
	 * Static, so the work folder is created once per JVM and later calls keep it.
	 */
	private static boolean ownHome = false;

	public final DeviceStandIn device;
	public final UIWindow window;

	private DeviceFixture(DeviceStandIn device, UIWindow window)
	{
		this.device = device;
		this.window = window;
	}

	/** Starts the stand-in of the kind and a main window connected to it (Service menu added). */
	public static DeviceFixture connect(String kind) throws Exception
	{
		DeviceStandIn device = startDevice(kind);
		// The window must exist before connecting, because the connection adds the Service menu to
		// it.
		UIWindow window = openWindow();
		if (!ConnectionService.connectAndStartService())
		{
			device.close();
			throw new IllegalStateException("no connection to the " + kind + " stand-in");
		}
		return new DeviceFixture(device, window);
	}

	/** Points the device settings at free ports and starts the stand-in there. */
	public static DeviceStandIn startDevice(String kind) throws IOException
	{
		usePorts();
		return DeviceStandIn.start(kind);
	}

	/** Points the device settings at free local ports (nothing listens there yet). */
	public static void usePorts() throws IOException
	{
		PnmDialog.setBatchMode();
		// one work folder per test JVM, so no test class finds the metadata cache of another
		if (!ownHome)
		{
			ownHome = true;
			System.setProperty("css.home", Files.createTempDirectory("css-home").toString());
		}
		System.setProperty("css.device.host", "127.0.0.1");
		// Each socket binds port 0 to get a free port; all are open at once so the five numbers
		// differ, and all close at the end of the block so the DeviceStandIn can bind them.
		try (DatagramSocket snmp = new DatagramSocket(0); DatagramSocket trap = new DatagramSocket(0);
				ServerSocket fsp = new ServerSocket(0); ServerSocket ftp = new ServerSocket(0);
				ServerSocket serial = new ServerSocket(0))
		{
			System.setProperty("css.device.snmp.port", "" + snmp.getLocalPort());
			System.setProperty("css.device.trap.port", "" + trap.getLocalPort());
			System.setProperty("css.device.fsp.port", "" + fsp.getLocalPort());
			System.setProperty("css.device.ftp.port", "" + ftp.getLocalPort());
			System.setProperty("css.device.serial.port", "" + serial.getLocalPort());
		}
	}

	/** Creates the main window (it registers itself as the main application window). */
	public static UIWindow openWindow() throws Exception
	{
		final UIWindow[] window = new UIWindow[1];
		// Built on the event thread, as Swing requires; the array carries it out of the lambda.
		EventQueue.invokeAndWait(() -> window[0] = new UIWindow("CSS"));
		return window[0];
	}

	/** Selects a menu item of the main window as a user click does. */
	public void select(String operationName) throws Exception
	{
		EventQueue.invokeAndWait(() -> window.getMenuItem(operationName).doClick());
	}

	/**
	 * @return the first component of the type in a visible frame of the main window's desktop, or null
	 *         (call on the event thread)
	 */
	public <T> T find(Class<T> type)
	{
		// Frames that are not visible are skipped.
		for (JInternalFrame frame : window.getNavigator().getAllFrames())
		{
			T found = frame.isVisible() ? find(frame.getContentPane(), type) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** @return the component or the first of its descendants (depth first) of the type, or null */
	public static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
		{
			return type.cast(c);
		}
		// A component that is not a container has no children, so the loop is empty for it.
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
		{
			T found = find(child, type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Waits up to ten seconds for the condition, checked on the event thread. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		// Ten-second deadline, checked every 50 ms; the condition runs on the event thread so it
		// can read Swing state.
		long end = System.currentTimeMillis() + 10000;
		// An array so the lambda can hand its result back.
		final boolean[] met = new boolean[1];
		while (System.currentTimeMillis() < end)
		{
			EventQueue.invokeAndWait(() -> met[0] = condition.getAsBoolean());
			if (met[0])
			{
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	@Override
	public void close() throws Exception
	{
		// The window goes first, then the connection, then the device.
		EventQueue.invokeAndWait(window::dispose);
		ConnectionService.disconnect();
		device.close();
	}
}
