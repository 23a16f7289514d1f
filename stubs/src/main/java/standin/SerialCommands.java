/*
 * Stands in for the device: the ASCII commands of the comparator's serial port (battery type and
 * battery equalization), answered from the stand-in's state.
 */
package standin;

import java.util.Locale;

/**
 * One answer line per command line (texts of css.core.protocol.ascii.AsciiCmdsRulesTable).
 */
final class SerialCommands
{
	private SerialCommands()
	{
	}

	/** Called with the device locked. */
	static String answer(DeviceStandIn device, String line)
	{
		String command = line.trim().toUpperCase(Locale.ENGLISH).replaceAll("\\s+", " ");
		if (device.isVpm() || device.isGrv())
		{
			return command.isEmpty() || command.equals("ATTENTION") ? "OK" : "ERROR NOT SUPPORTED";
		}
		switch (command)
		{
		case "":
		case "ATTENTION":
			return "OK";
		case "GET BATTYPE":
			return device.m_batteryType;
		case "GET BATEQ":
			return device.m_equalization ? "ON" : "OFF";
		case "SET BATEQ ON":
		case "SET BATEQ OFF":
			device.m_equalization = command.endsWith("ON");
			return "OK";
		default:
			return "ERROR UNKNOWN COMMAND " + command;
		}
	}
}
