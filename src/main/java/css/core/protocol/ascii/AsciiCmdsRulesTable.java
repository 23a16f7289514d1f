package css.core.protocol.ascii;

/**
 * The ASCII command lines sent over the comparator's serial port, one per battery request code.
 * Each line goes out followed by "\r\n" and the device answers one line: "OK" for the set
 * commands, "ON"/"OFF" for the equalization state, the battery type text for the type, or a line
 * starting with "ERROR".
 * <p>
 * Constants only: the screen makers implement this interface next to their own fields.
 */
public interface AsciiCmdsRulesTable
{
	/** Request code opening the serial port. */
	int ASCII_OPEN_PORT_REQUEST = 21000;

	/** Request code switching battery equalization off. */
	int ASCII_BATTERY_EQUALIZATION_OFF_REQUEST = 22300;

	/** Request code switching battery equalization on. */
	int ASCII_BATTERY_EQUALIZATION_ON_REQUEST = 22301;

	/** Request code reading the battery equalization state. */
	int ASCII_BATTERY_EQUALIZATION_GET_REQUEST = 22302;

	/** Request code reading the battery type. */
	int ASCII_BATTERY_TYPE_GET_REQUEST = 22303;

	/** Command line of 22300. */
	String ASCII_BATTERY_EQUALIZATION_OFF = "SET BATEQ OFF";

	/** Command line of 22301. */
	String ASCII_BATTERY_EQUALIZATION_ON = "SET BATEQ ON";

	/** Command line of 22302; the answer is "ON" or "OFF". */
	String ASCII_BATTERY_EQUALIZATION_GET = "GET BATEQ";

	/** Command line of 22303; the answer is the battery type. */
	String ASCII_BATTERY_TYPE_GET = "GET BATTYPE";

	/** The end of every command line. */
	String ASCII_LINE_END = "\r\n";

	/** Answers starting with this text report a refused command. */
	String ASCII_ERROR_PREFIX = "ERROR";

	/** Answer of an accepted set command. */
	String ASCII_OK = "OK";

	/** Rows {Integer request code, String command line}. */
	Object[][] ASCII_COMMANDS_TABLE = {
			{ new Integer(ASCII_BATTERY_EQUALIZATION_OFF_REQUEST), ASCII_BATTERY_EQUALIZATION_OFF },
			{ new Integer(ASCII_BATTERY_EQUALIZATION_ON_REQUEST), ASCII_BATTERY_EQUALIZATION_ON },
			{ new Integer(ASCII_BATTERY_EQUALIZATION_GET_REQUEST), ASCII_BATTERY_EQUALIZATION_GET },
			{ new Integer(ASCII_BATTERY_TYPE_GET_REQUEST), ASCII_BATTERY_TYPE_GET } };
}
