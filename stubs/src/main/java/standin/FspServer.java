/*
 * Stands in for the device: its FSP service over TCP on 127.0.0.1. It answers the program's
 * requests and, while a real-time session runs, sends the status frames computed from the
 * stand-in's simulated state.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import css.core.protocol.fsp.FspFrame;

/**
 * FSP side of the stand-in: one thread per connection; each request gets one answer frame with the
 * same key and codes, followed by the real-time frames its state change causes.
 */
public class FspServer implements Runnable
{
	/** What {@link #push(int)} sends: the local status frames, or one decoder message. */
	static final int STATUS = 1, DECODER = 2, MODE = 3;

	/** Error of an answer the device refuses (bad value, wrong state, unknown operation). */
	public static final int REJECTED = -262145;

	/** Error of the frame telling a running session that the device resets. */
	public static final int RESETTING = -262184;

	// Request keys (StatusOperation, MeasurementOperation, the local status start).
	private static final int START_LOCAL_STATUS = 2002, STOP_LOCAL_STATUS = 3008, SET_DISABLE_VOTE = 3004,
			CLEAR_DISABLE_VOTE = 3005, SET_FORCE_VOTE = 3006, CLEAR_FORCE_VOTE = 3007, UPDATE_LINK_DELAY = 3009,
			V52_START = 3103, V52_STOP = 3104, P1031_START = 3107, P1031_STOP = 3108, SPEAKER_LEVEL_SET = 5227,
			SPEAKER_LINE_2 = 5229, SPEAKER_LINE_1 = 5230, SPEAKER_LINE_3 = 5235, DECODER_TYPE_SET = 5232,
			START_MEASUREMENT = 2004, STOP_MEASUREMENT = 2207, PATTERN_GET = 2200, PATTERN_START = 2201,
			PATTERN_STOP = 2202;

	/** Test pattern codes the measurement panel offers, and the transmission error codes. */
	private static final int PATTERN_V52_FDMA = 0x10, PATTERN_ERROR_DISABLED = 1, PATTERN_ERROR_INVALID = 3;

	private final DeviceStandIn m_device;
	private final ServerSocket m_socket;
	private final List<Link> m_links = new CopyOnWriteArrayList<Link>();

	public FspServer(DeviceStandIn device, String host, int port) throws IOException
	{
		m_device = device;
		m_socket = new ServerSocket(port, 10, InetAddress.getByName(host));
		Thread t = new Thread(this, "stand-in FSP");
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
				final Link link = new Link(m_socket.accept());
				m_links.add(link);
				Thread t = new Thread(() -> serve(link), "stand-in FSP client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void serve(Link link)
	{
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(link.m_socket.getInputStream()));
			while (true)
			{
				handle(link, FspFrame.read(in));
			}
		}
		catch (IOException e)
		{
			// the program closed the connection
		}
		finally
		{
			m_links.remove(link);
			link.close();
		}
	}

	/** @return the number of real-time sessions running on all connections */
	int sessionCount()
	{
		int count = 0;
		for (Link link : m_links)
		{
			count += (link.m_status ? 1 : 0) + (link.m_measurement ? 1 : 0) + (link.m_alignment ? 1 : 0);
		}
		return count;
	}

	/** Sends frames to every connection with a local status session. */
	void push(int what)
	{
		for (Link link : m_links)
		{
			if (what == MODE)
			{
				if (link.m_status || link.m_measurement || link.m_alignment)
				{
					link.send(AlignmentService.modeFrame(m_device));
				}
			}
			else if (link.m_status)
			{
				if (what == STATUS)
				{
					sendStatus(link);
				}
				else if (what == DECODER)
				{
					link.send(decoderFrame());
				}
				else
				{
					link.send(new FspFrame(0, (byte) 0, (byte) 0, what, null));
				}
			}
		}
	}

	private void handle(Link link, FspFrame request) throws IOException
	{
		DeviceStandIn d = m_device;
		byte[] in = request.getData();
		byte[] out = in;
		int error = 0;
		int follow = 0;
		int value = in.length > 0 ? in[0] & 0xFF : 0;
		synchronized (d)
		{
			switch (request.getKey())
			{
			case START_LOCAL_STATUS:
				link.m_status = true;
				follow = STATUS;
				break;
			case STOP_LOCAL_STATUS:
				link.m_status = false;
				break;
			case SET_DISABLE_VOTE:
			case CLEAR_DISABLE_VOTE:
				error = checkSubsite(value);
				if (error == 0)
				{
					d.m_voteDisabled[value] = request.getKey() == SET_DISABLE_VOTE;
					follow = STATUS;
				}
				break;
			case SET_FORCE_VOTE:
			case CLEAR_FORCE_VOTE:
				error = checkSubsite(value);
				if (error == 0)
				{
					for (int n = 1; n <= DeviceStandIn.SUBSITES; n++)
					{
						d.m_forceVoted[n] = request.getKey() == SET_FORCE_VOTE && n == value;
					}
					follow = STATUS;
				}
				break;
			case UPDATE_LINK_DELAY:
				out = new byte[0];
				break;
			case V52_START:
			case P1031_START:
				boolean free = !d.m_v52Active && !d.m_p1031Active;
				if (free)
				{
					d.m_v52Active = request.getKey() == V52_START;
					d.m_p1031Active = request.getKey() == P1031_START;
				}
				out = new byte[] {(byte) (free ? 1 : 0)};
				follow = STATUS;
				break;
			case V52_STOP:
				d.m_v52Active = false;
				out = new byte[] {0};
				follow = STATUS;
				break;
			case P1031_STOP:
				d.m_p1031Active = false;
				out = new byte[] {0};
				follow = STATUS;
				break;
			case SPEAKER_LEVEL_SET:
				if (value > 20 || !d.isGrv())
				{
					error = REJECTED;
				}
				else
				{
					d.m_speakerLevel = value;
					follow = STATUS;
				}
				break;
			case SPEAKER_LINE_1:
			case SPEAKER_LINE_2:
			case SPEAKER_LINE_3:
				d.m_speakerSource = request.getKey() == SPEAKER_LINE_1 ? 1 : request.getKey() == SPEAKER_LINE_2 ? 0 : 2;
				follow = STATUS;
				break;
			case DECODER_TYPE_SET:
				error = value > 1 ? REJECTED : 0;
				if (error == 0)
				{
					d.m_decoderType = value;
					follow = value == 1 ? DECODER : 0;
				}
				break;
			case START_MEASUREMENT:
				link.m_measurement = true;
				break;
			case STOP_MEASUREMENT:
				link.m_measurement = false;
				break;
			case PATTERN_GET:
				out = new byte[] {(byte) d.m_testPattern};
				break;
			case PATTERN_START:
				if (d.stationMode() == DeviceStandIn.MODE_SERVICE && validPattern(value))
				{
					d.m_testPattern = value;
				}
				break;
			case PATTERN_STOP:
				d.m_testPattern = 0;
				break;
			default:
				error = AlignmentService.handle(d, link, request);
				out = link.m_answer != null ? link.m_answer : in;
				link.m_answer = null;
			}
		}
		link.send(new FspFrame(request.getKey(), request.getOpCode(), request.getSubOpCode(), error, out));
		if (link.m_follow != null)
		{
			link.send(link.m_follow);
			link.m_follow = null;
		}
		if (request.getKey() == UPDATE_LINK_DELAY)
		{
			updateLinkDelay(link);
		}
		else if (request.getKey() == PATTERN_START && value != d.getTestPattern())
		{
			// The pattern did not start: the transmission error frame tells why.
			int why = d.stationMode() == DeviceStandIn.MODE_SERVICE ? PATTERN_ERROR_INVALID : PATTERN_ERROR_DISABLED;
			link.send(new FspFrame(2178, (byte) 0xff, (byte) 7, 0, new byte[] {0, (byte) why}));
		}
		if (follow != 0)
		{
			push(follow);
		}
	}

	private boolean validPattern(int pattern)
	{
		boolean analog = m_device.grvMode() == DeviceStandIn.GRV_ANALOG;
		return analog ? pattern >= 0x0D && pattern <= 0x0F : pattern == PATTERN_V52_FDMA;
	}

	private static int checkSubsite(int subsite)
	{
		return subsite >= 1 && subsite <= DeviceStandIn.SUBSITES ? 0 : REJECTED;
	}

	/** Measures the link delays again and reports the subsites whose link failed. */
	private void updateLinkDelay(Link link)
	{
		DeviceStandIn d = m_device;
		byte[] failed = new byte[12];
		boolean anyFailed = false;
		synchronized (d)
		{
			d.m_linkDelayUpdates++;
			for (int n = 1; n <= DeviceStandIn.SUBSITES; n++)
			{
				int state = d.m_subsiteState[n];
				if (state == DeviceStandIn.SS_IP_LINK_FAILED || state == DeviceStandIn.SS_ANALOG_LINK_FAILED)
				{
					failed[11 - (n - 1) / 8] |= (byte) (1 << ((n - 1) % 8));
					anyFailed = true;
				}
				else
				{
					d.m_linkDelay[n] = DeviceStandIn.measuredLinkDelay(n, d.m_linkDelayUpdates);
				}
			}
		}
		link.send(anyFailed ? new FspFrame(3015, (byte) -1, (byte) 20, 0, failed)
				: new FspFrame(3014, (byte) 0, (byte) 20, 0, failed));
		if (link.m_status)
		{
			link.send(aliasAndDelayFrame());
		}
	}

	/** Sends every local status frame of the kind, computed from the state. */
	private void sendStatus(Link link)
	{
		DeviceStandIn d = m_device;
		int epoch = (int) (System.currentTimeMillis() / 1000);
		link.send(subsiteStateFrame());
		link.send(aliasAndDelayFrame());
		synchronized (d)
		{
			link.send(swapped(3013, 34, d.getComparatorState()));
			if ("trunk".equals(d.getKind()))
			{
				link.send(swapped(3011, 21, d.m_trunkingState));
				link.send(swapped(3012, 22, d.m_channelAssignment, d.m_tdmaState));
				return;
			}
			link.send(swapped(3016, 28, d.m_repeaterState, epoch >>> 24, epoch >>> 16, epoch >>> 8, epoch));
			link.send(swapped(3017, 29, d.m_activityState, epoch >>> 24, epoch >>> 16, epoch >>> 8, epoch));
			int known = d.isGrv() && d.grvMode() == DeviceStandIn.GRV_ANALOG ? 2 : 1;
			link.send(swapped(3019, 73, known, d.m_rxTalkgroup >> 8, d.m_rxTalkgroup));
			link.send(swapped(3020, 74, known, d.m_txTalkgroup >> 8, d.m_txTalkgroup));
			if (d.isGrv())
			{
				link.send(new FspFrame(5228, (byte) 77, (byte) 0, 0, new byte[] {(byte) d.m_speakerLevel}));
				link.send(new FspFrame(5231, (byte) 75, (byte) 0, 0, new byte[] {(byte) d.m_speakerSource}));
				link.send(new FspFrame(5234, (byte) 80, (byte) 0, 0, bytes(d.m_redundancyState, epoch >>> 24,
						epoch >>> 16, epoch >>> 8, epoch)));
			}
		}
	}

	/** Composite subsite state: 3 bytes per subsite (number; state and LVC; vote flags and quality). */
	private FspFrame subsiteStateFrame()
	{
		DeviceStandIn d = m_device;
		byte[] data = new byte[3 * DeviceStandIn.SUBSITES];
		synchronized (d)
		{
			for (int n = 1; n <= DeviceStandIn.SUBSITES; n++)
			{
				int state = d.m_subsiteState[n];
				boolean voted = d.m_voted[n] && !d.m_voteDisabled[n];
				boolean tdma = state == DeviceStandIn.SS_TDMA_VOICE;
				int i = 3 * (n - 1);
				data[i] = (byte) n;
				data[i + 1] = (byte) (state << 4 | (tdma && voted ? 1 << 3 : 0));
				data[i + 2] = (byte) ((d.m_voteDisabled[n] ? 1 << 7 : 0) | (d.m_forceVoted[n] ? 1 << 6 : 0)
						| (voted && !tdma ? 1 << 5 : 0) | (voted && tdma ? 1 << 4 : 0) | (d.m_signalQuality[n] & 7));
			}
		}
		return new FspFrame(3018, (byte) 0, (byte) 37, 0, data);
	}

	/** Composite alias and delay: per subsite number, delay, alias length, alias. */
	private FspFrame aliasAndDelayFrame()
	{
		DeviceStandIn d = m_device;
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		synchronized (d)
		{
			for (int n = 1; n <= DeviceStandIn.SUBSITES; n++)
			{
				byte[] alias = d.m_alias[n].getBytes(StandardCharsets.US_ASCII);
				data.write(n);
				data.write(d.m_linkDelay[n]);
				data.write(alias.length);
				data.write(alias, 0, alias.length);
			}
		}
		return new FspFrame(3018, (byte) 0, (byte) 38, 0, data.toByteArray());
	}

	/** A decoder message (50 text bytes, then the time) telling the current call. */
	private FspFrame decoderFrame()
	{
		DeviceStandIn d = m_device;
		byte[] data = new byte[54];
		String text;
		synchronized (d)
		{
			int voted = 0;
			for (int n = 1; n <= DeviceStandIn.SUBSITES; n++)
			{
				voted = d.m_voted[n] ? n : voted;
			}
			d.m_decoderMessages++;
			text = "TRC " + d.m_decoderMessages + ": TG " + d.m_rxTalkgroup + " subsite " + voted;
		}
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, data, 0, Math.min(50, t.length));
		int epoch = (int) (System.currentTimeMillis() / 1000);
		for (int i = 0; i < 4; i++)
		{
			data[50 + i] = (byte) (epoch >>> (24 - 8 * i));
		}
		return new FspFrame(5233, (byte) 41, (byte) 0, 0, data);
	}

	/** A frame of an operation of type REALTIME_CODES_PLACE_SWAPPED: op code 0, the code in the sub byte. */
	private static FspFrame swapped(int key, int code, int... values)
	{
		return new FspFrame(key, (byte) 0, (byte) code, 0, bytes(values));
	}

	static byte[] bytes(int... values)
	{
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++)
		{
			data[i] = (byte) values[i];
		}
		return data;
	}

	public void close() throws IOException
	{
		m_socket.close();
		for (Link link : m_links)
		{
			link.close();
		}
	}

	/** One connection of the program and the sessions running on it. */
	static final class Link
	{
		final Socket m_socket;
		private final OutputStream m_out;
		volatile boolean m_status;
		volatile boolean m_measurement;
		volatile boolean m_alignment;
		/** Answer data a handler sets instead of echoing the request, and a frame to send after it. */
		byte[] m_answer;
		FspFrame m_follow;

		Link(Socket socket) throws IOException
		{
			m_socket = socket;
			m_socket.setTcpNoDelay(true);
			m_out = socket.getOutputStream();
		}

		synchronized void send(FspFrame frame)
		{
			try
			{
				frame.write(m_out);
			}
			catch (IOException e)
			{
				close();
			}
		}

		void close()
		{
			try
			{
				m_socket.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}
	}
}
