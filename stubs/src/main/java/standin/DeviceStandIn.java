/*
 * Stands in for the device: a plain simulated comparator (kinds trunk, conv, grv) or VPM (vpm)
 * on 127.0.0.1. It keeps its own state and computes every SNMP, FSP, serial and FTP answer from it.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * The device stand-in: starts the SNMP agent, the FTP server, the FSP server and the serial line
 * on the ports of the program's settings, and holds the simulated state they share.
 * Usage: {@code java standin.DeviceStandIn trunk|conv|grv|vpm}; tests call {@link #start(String)}
 * and {@link #close()}.
 */
public class DeviceStandIn implements AutoCloseable
{
	/** Number of subsites the simulated comparator has configured (numbers 1..SUBSITES). */
	public static final int SUBSITES = 6;

	/** Subsite states (codes of the local status SubsiteState). */
	public static final int SS_IDLE = 1, SS_DISABLED = 2, SS_IP_LINK_FAILED = 3, SS_FDMA_VOICE = 4,
			SS_DATA = 5, SS_TDMA_VOICE = 6, SS_ANALOG_VOICE = 7, SS_ANALOG_LINK_FAILED = 8;

	/** GRV comparator modes (convCMGen2GRVMode) and station modes (convCMGen2State). */
	public static final int GRV_ANALOG = 1, GRV_DIGITAL = 2, MODE_NORMAL = 9, MODE_SERVICE = 11;

	private final String m_kind;
	private final String m_host;
	private final File m_ftpRoot;
	private SnmpAgent m_snmp;
	private FtpFiles m_ftp;
	private FspServer m_fsp;
	private SerialLine m_serial;
	private Timer m_simulation;

	// ---- FSP state (guarded by this) ----
	final int[] m_subsiteState = new int[SUBSITES + 1];
	final boolean[] m_voteDisabled = new boolean[SUBSITES + 1];
	final boolean[] m_forceVoted = new boolean[SUBSITES + 1];
	final boolean[] m_voted = new boolean[SUBSITES + 1];
	final int[] m_signalQuality = new int[SUBSITES + 1];
	final int[] m_linkDelay = new int[SUBSITES + 1];
	final String[] m_alias = new String[SUBSITES + 1];
	int m_linkDelayUpdates;
	boolean m_v52Active;
	boolean m_p1031Active;
	int m_repeaterState;
	int m_activityState;
	int m_rxTalkgroup;
	int m_txTalkgroup;
	int m_trunkingState;
	int m_channelAssignment;
	int m_tdmaState;
	int m_speakerLevel;
	int m_speakerSource;
	int m_decoderType;
	int m_decoderMessages;
	int m_redundancyState;
	int m_testPattern;
	int m_txLevel;
	int m_rxLevel;
	int m_savedTxLevel;
	int m_savedRxLevel;
	int m_wirelineAlignments;
	int m_oscillator;
	int m_savedOscillator;
	boolean m_keyedUp;
	// ---- serial state ----
	String m_batteryType;
	boolean m_equalization;

	private DeviceStandIn(String kind) throws IOException
	{
		if (!Arrays.asList("trunk", "conv", "grv", "vpm").contains(kind))
		{
			throw new IllegalArgumentException("device kind must be trunk, conv, grv or vpm: " + kind);
		}
		m_kind = kind;
		m_host = System.getProperty("css.device.host", "127.0.0.1");
		if (!"127.0.0.1".equals(m_host))
		{
			throw new IllegalArgumentException("the stand-in listens on 127.0.0.1 only, not " + m_host);
		}
		m_ftpRoot = Files.createTempDirectory("standin-" + kind).toFile();
	}

	/**
	 * Starts a stand-in of the given kind on the ports of the settings (system properties
	 * css.device.snmp.port, .trap.port, .fsp.port, .ftp.port, .serial.port).
	 *
	 * @param kind trunk, conv, grv or vpm
	 * @return the running stand-in
	 * @throws IOException when a port cannot be opened
	 */
	public static DeviceStandIn start(String kind) throws IOException
	{
		DeviceStandIn device = new DeviceStandIn(kind.toLowerCase(Locale.ENGLISH));
		try
		{
			device.open();
		}
		catch (IOException | RuntimeException e)
		{
			device.close();
			throw e;
		}
		return device;
	}

	private void open() throws IOException
	{
		DeviceFiles.write(m_kind, m_ftpRoot);
		m_snmp = new SnmpAgent(m_host, Integer.getInteger("css.device.snmp.port", 16161),
				Integer.getInteger("css.device.trap.port", 16162));
		m_snmp.setSetListener(this::snmpSet);
		reset();
		try
		{
			m_ftp = new FtpFiles(m_host, Integer.getInteger("css.device.ftp.port", 16021), m_ftpRoot);
		}
		catch (org.apache.ftpserver.ftplet.FtpException e)
		{
			throw new IOException("FTP server did not start", e);
		}
		if (!isVpm())
		{
			m_fsp = new FspServer(this, m_host, Integer.getInteger("css.device.fsp.port", 16163));
		}
		m_serial = new SerialLine(m_host, Integer.getInteger("css.device.serial.port", 16164), this::serialCommand);
	}

	/** Sets the whole simulated state back to its start values (start and device restart). */
	public synchronized void reset()
	{
		for (int n = 1; n <= SUBSITES; n++)
		{
			m_subsiteState[n] = SS_IDLE;
			m_voteDisabled[n] = false;
			m_forceVoted[n] = false;
			m_voted[n] = false;
			m_signalQuality[n] = 0;
			m_linkDelay[n] = measuredLinkDelay(n, 0);
			m_alias[n] = "Subsite " + n;
		}
		m_subsiteState[1] = isGrv() ? SS_ANALOG_VOICE : SS_FDMA_VOICE;
		m_voted[1] = true;
		m_signalQuality[1] = 5;
		m_linkDelayUpdates = 0;
		m_v52Active = false;
		m_p1031Active = false;
		m_repeaterState = 2;
		m_activityState = isGrv() ? 2 : 1;
		m_rxTalkgroup = 300;
		m_txTalkgroup = 300;
		m_trunkingState = 1;
		m_channelAssignment = 2;
		m_tdmaState = 0;
		m_speakerLevel = 10;
		m_speakerSource = 1;
		m_decoderType = 0;
		m_decoderMessages = 0;
		m_redundancyState = 0;
		m_testPattern = 0;
		m_txLevel = 100;
		m_rxLevel = 80;
		m_savedTxLevel = m_txLevel;
		m_savedRxLevel = m_rxLevel;
		m_wirelineAlignments = 0;
		m_oscillator = 2048;
		m_savedOscillator = m_oscillator;
		m_keyedUp = false;
		m_batteryType = "LEAD ACID";
		m_equalization = false;
		if (m_snmp != null)
		{
			SnmpObjects.fill(this);
		}
	}

	/** Link delay measured for a subsite: grows with its number and with each update. */
	static int measuredLinkDelay(int subsite, int updates)
	{
		return 10 + 5 * subsite + updates % 10;
	}

	/**
	 * Turns on a simulated activity that moves the voted call from subsite to subsite every few
	 * seconds (what a user sees when running the stand-in by hand).
	 *
	 * @param periodMillis time between changes
	 */
	public synchronized void simulateActivity(long periodMillis)
	{
		if (m_simulation != null)
		{
			m_simulation.cancel();
		}
		m_simulation = new Timer("stand-in activity", true);
		m_simulation.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				stepActivity();
			}
		}, periodMillis, periodMillis);
	}

	/** Moves the call to the next healthy subsite and tells the program. */
	public void stepActivity()
	{
		synchronized (this)
		{
			int current = 0;
			for (int n = 1; n <= SUBSITES; n++)
			{
				if (m_voted[n])
				{
					current = n;
				}
			}
			int next = current;
			for (int i = 1; i <= SUBSITES; i++)
			{
				int n = (current + i - 1) % SUBSITES + 1;
				if (m_subsiteState[n] == SS_IDLE && !m_voteDisabled[n])
				{
					next = n;
					break;
				}
			}
			if (current > 0)
			{
				m_subsiteState[current] = SS_IDLE;
				m_voted[current] = false;
			}
			if (next > 0)
			{
				m_subsiteState[next] = isGrv() && grvMode() == GRV_ANALOG ? SS_ANALOG_VOICE : SS_FDMA_VOICE;
				m_voted[next] = true;
				m_signalQuality[next] = 1 + next % 7;
			}
			m_rxTalkgroup = 300 + next;
			m_txTalkgroup = m_rxTalkgroup;
		}
		statusChanged();
		if (getDecoderType() != 0)
		{
			push(FspServer.DECODER);
		}
	}

	// ---------------------------------------------------------------- test and user API

	/** @return the kind: trunk, conv, grv or vpm */
	public String getKind()
	{
		return m_kind;
	}

	/** @return the device name read over SNMP */
	public String getDeviceName()
	{
		return DeviceFiles.deviceName(m_kind);
	}

	public boolean isGrv()
	{
		return "grv".equals(m_kind);
	}

	public boolean isVpm()
	{
		return "vpm".equals(m_kind);
	}

	/** @return the folder served over FTP */
	public File getFtpRoot()
	{
		return m_ftpRoot;
	}

	/** @return the SNMP agent, to read or put objects */
	public SnmpAgent snmp()
	{
		return m_snmp;
	}

	/** @return how many FSP real-time sessions (local status, measurement, alignment) are running */
	public int getFspSessionCount()
	{
		return m_fsp == null ? 0 : m_fsp.sessionCount();
	}

	public synchronized int getSubsiteState(int subsite)
	{
		return m_subsiteState[subsite];
	}

	public synchronized boolean isVoteDisabled(int subsite)
	{
		return m_voteDisabled[subsite];
	}

	public synchronized boolean isForceVoted(int subsite)
	{
		return m_forceVoted[subsite];
	}

	public synchronized int getLinkDelay(int subsite)
	{
		return m_linkDelay[subsite];
	}

	public synchronized int getLinkDelayUpdates()
	{
		return m_linkDelayUpdates;
	}

	public synchronized boolean isV52Active()
	{
		return m_v52Active;
	}

	public synchronized boolean isP1031Active()
	{
		return m_p1031Active;
	}

	/** @return the comparator state code (local status ComparatorState) */
	public synchronized int getComparatorState()
	{
		return m_v52Active ? 2 : m_p1031Active ? 5 : 0;
	}

	public synchronized int getSpeakerLevel()
	{
		return m_speakerLevel;
	}

	/** @return 1 line 1, 0 line 2, 2 line 3 */
	public synchronized int getSpeakerSource()
	{
		return m_speakerSource;
	}

	public synchronized int getDecoderType()
	{
		return m_decoderType;
	}

	public synchronized int getTestPattern()
	{
		return m_testPattern;
	}

	/** @return Tx wireline level in tenths of a dB (sign dropped) */
	public synchronized int getTxLevel()
	{
		return m_txLevel;
	}

	public synchronized int getSavedTxLevel()
	{
		return m_savedTxLevel;
	}

	public synchronized int getRxLevel()
	{
		return m_rxLevel;
	}

	public synchronized int getSavedRxLevel()
	{
		return m_savedRxLevel;
	}

	public synchronized int getReferenceOscillator()
	{
		return m_oscillator;
	}

	public synchronized int getSavedReferenceOscillator()
	{
		return m_savedOscillator;
	}

	public synchronized boolean isKeyedUp()
	{
		return m_keyedUp;
	}

	public synchronized String getBatteryType()
	{
		return m_batteryType;
	}

	public synchronized boolean isEqualizationOn()
	{
		return m_equalization;
	}

	/** @return GRV comparator mode: 1 analog, 2 digital */
	public int grvMode()
	{
		return m_snmp == null ? GRV_ANALOG : m_snmp.getInt(SnmpObjects.GRV_MODE + ".1");
	}

	/** @return GRV station mode (convCMGen2State.1), e.g. 9 normal, 11 service */
	public int stationMode()
	{
		return m_snmp == null ? MODE_NORMAL : m_snmp.getInt(SnmpObjects.GRV_STATE + ".1");
	}

	/**
	 * Changes a subsite's state (a simulated event): the program gets the new local status and,
	 * for a failure, a trap.
	 */
	public void setSubsiteState(int subsite, int state)
	{
		synchronized (this)
		{
			m_subsiteState[subsite] = state;
			if (state != SS_FDMA_VOICE && state != SS_ANALOG_VOICE && state != SS_TDMA_VOICE)
			{
				m_voted[subsite] = false;
			}
		}
		SnmpObjects.subsiteChanged(this, subsite);
		statusChanged();
	}

	/** Changes the trunking state code of the local status (a simulated event, any byte value). */
	public void setTrunkingState(int state)
	{
		synchronized (this)
		{
			m_trunkingState = state;
		}
		statusChanged();
	}

	/**
	 * @param name an OID table name (e.g. "cmState", "convCMGen2ChannelNumber")
	 * @param row the row (instance); 0 for a scalar
	 * @return the object's value, or null when the device has no such object
	 */
	public String getSnmpValue(String name, int row)
	{
		Variable value = m_snmp.get(SnmpObjects.names(this).get(name) + "." + row);
		return value == null ? null : value.toString();
	}

	/**
	 * Changes an SNMP object as the device would on its own, and sends the trap for it.
	 *
	 * @param name an OID table name (e.g. "cmPwrSupplyState")
	 * @param row the row (instance)
	 * @param value new value
	 */
	public void changeSnmp(String name, int row, int value)
	{
		String oid = SnmpObjects.names(this).get(name) + "." + row;
		m_snmp.put(oid, value);
		SnmpObjects.trap(this, oid);
		push(FspServer.MODE);
	}

	/** Sends the current local status frames to every running local status session. */
	public void statusChanged()
	{
		push(FspServer.STATUS);
	}

	/** Sends an error frame (key 0, e.g. -262160 link lost) to every running local status session. */
	public void sendStatusError(int error)
	{
		push(error);
	}

	void push(int what)
	{
		if (m_fsp != null && (what != FspServer.MODE || isGrv()))
		{
			m_fsp.push(what);
		}
	}

	// ---------------------------------------------------------------- SNMP and serial

	private void snmpSet(OID oid, Variable value)
	{
		SnmpObjects.set(this, oid.toDottedString(), value);
	}

	/** @return the answer line to one serial command line */
	synchronized String serialCommand(String line)
	{
		return SerialCommands.answer(this, line);
	}

	/** @return the SNMP scalars the program reads first (name and versions) */
	Map<String, String> versionValues()
	{
		return DeviceFiles.snmpValues(m_kind);
	}

	@Override
	public synchronized void close()
	{
		if (m_simulation != null)
		{
			m_simulation.cancel();
		}
		try
		{
			if (m_fsp != null)
			{
				m_fsp.close();
			}
			if (m_serial != null)
			{
				m_serial.close();
			}
			if (m_snmp != null)
			{
				m_snmp.close();
			}
		}
		catch (IOException e)
		{
			System.err.println("stand-in: closing failed: " + e);
		}
		if (m_ftp != null)
		{
			m_ftp.close();
		}
		delete(m_ftpRoot);
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * Runs a stand-in until the process ends.
	 *
	 * @param args the kind: trunk, conv, grv or vpm
	 * @throws Exception when it cannot start
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: DeviceStandIn trunk|conv|grv|vpm");
			System.exit(2);
		}
		final DeviceStandIn device = start(args[0]);
		Runtime.getRuntime().addShutdownHook(new Thread(device::close));
		if (!device.isVpm())
		{
			device.simulateActivity(5000);
		}
		System.out.println("Device stand-in " + device.getDeviceName() + " on 127.0.0.1: SNMP "
				+ Integer.getInteger("css.device.snmp.port", 16161) + ", traps to "
				+ Integer.getInteger("css.device.trap.port", 16162) + ", FSP "
				+ Integer.getInteger("css.device.fsp.port", 16163) + ", FTP "
				+ Integer.getInteger("css.device.ftp.port", 16021) + ", serial "
				+ Integer.getInteger("css.device.serial.port", 16164) + ". Ctrl-C stops it.");
		Thread.currentThread().join();
	}
}
