/*
 * Stands in for the device: the GRV mode and alignment operations over FSP (device mode, alignment
 * session, wireline levels, level set and save, keyup/dekey, battery equalization, reference
 * oscillator), computed from the stand-in's state.
 */
package standin;

import css.core.protocol.fsp.FspFrame;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentOperation;
import css.device.common.crossplatform.component.mode.fsp.ModeOperation;

/**
 * Mode and alignment requests of the FSP server.
 */
final class AlignmentService
{
	/** Highest level (tenths of a dB, sign dropped) and reference oscillator value the device takes. */
	private static final int MAX_LEVEL = 400, MAX_OSCILLATOR = 4095;

	/** Keyup failure code of the keyup/dekey error frame. */
	private static final int KEYUP_FAILED = 0x81;

	private AlignmentService()
	{
	}

	/**
	 * Handles a request the FSP server does not know itself. Called with the device locked; sets
	 * link.m_answer for answer data other than the request's own, link.m_follow for a frame sent
	 * after the answer.
	 *
	 * @return the error of the answer
	 */
	static int handle(DeviceStandIn d, FspServer.Link link, FspFrame request)
	{
		int key = request.getKey();
		byte[] in = request.getData();
		int value = in.length >= 2 ? (in[0] & 0xFF) << 8 | in[1] & 0xFF : in.length == 1 ? in[0] & 0xFF : 0;
		if (!d.isGrv())
		{
			return FspServer.REJECTED;
		}
		if (key == ModeOperation.DEVICE_MODE_GET.getKey())
		{
			link.m_answer = new byte[] {(byte) d.stationMode()};
		}
		else if (key == AlignmentOperation.START_SESSION.getKey())
		{
			link.m_alignment = true;
		}
		else if (key == AlignmentOperation.STOP_SESSION.getKey())
		{
			link.m_alignment = false;
		}
		else if (key == AlignmentOperation.KEYUP_SET.getKey())
		{
			// Only a station in service mode keys up; otherwise the keyup fails after the answer.
			d.m_keyedUp = d.stationMode() == DeviceStandIn.MODE_SERVICE;
			link.m_follow = d.m_keyedUp ? null : new FspFrame(AlignmentOperation.KEYUP_DEKEY_ERROR_REAL_TIME.getKey(),
					(byte) 0xff, (byte) 0x19, 0, new byte[] {(byte) KEYUP_FAILED});
		}
		else if (key == AlignmentOperation.DEKEY_SET.getKey())
		{
			d.m_keyedUp = false;
		}
		else if (key == AlignmentOperation.WIRELINE_ALIGNMENT_LINE_1_SET.getKey()
				|| key == AlignmentOperation.WIRELINE_ALIGNMENT_LINE_2_SET.getKey())
		{
			if (value > MAX_LEVEL)
			{
				return FspServer.REJECTED;
			}
			if (key == AlignmentOperation.WIRELINE_ALIGNMENT_LINE_1_SET.getKey())
			{
				d.m_txLevel = value;
			}
			else
			{
				d.m_rxLevel = value;
			}
		}
		else if (key == AlignmentOperation.WIRELINE_ALIGNMENT_LEVELS_GET.getKey())
		{
			byte[] levels = new byte[16];
			levels[2] = (byte) (d.m_rxLevel >> 8);
			levels[3] = (byte) d.m_rxLevel;
			levels[12] = (byte) (d.m_txLevel >> 8);
			levels[13] = (byte) d.m_txLevel;
			link.m_answer = levels;
		}
		else if (key == AlignmentOperation.WIRELINE_ALIGNMENT_LEVELS_SAVE_SET.getKey())
		{
			d.m_savedTxLevel = d.m_txLevel;
			d.m_savedRxLevel = d.m_rxLevel;
		}
		else if (key == AlignmentOperation.WIRELINE_ALIGNMENT_TYPE_SET.getKey())
		{
			d.m_wirelineAlignments++;
		}
		else if (key == AlignmentOperation.BATTERY_EQUALIZATION_GET.getKey())
		{
			link.m_answer = new byte[] {(byte) ("LEAD ACID".equals(d.m_batteryType) ? 1 : 2), (byte) (d.m_equalization ? 1 : 0)};
		}
		else if (key == AlignmentOperation.BATTERY_EQUALIZATION_SET.getKey())
		{
			d.m_equalization = value != 0;
		}
		else if (key == AlignmentOperation.REFERENCE_OSCILLATOR_GET.getKey())
		{
			link.m_answer = FspServer.bytes(d.m_oscillator >> 8, d.m_oscillator);
		}
		else if (key == AlignmentOperation.REFERENCE_OSCILLATOR_SET.getKey())
		{
			if (value > MAX_OSCILLATOR)
			{
				return FspServer.REJECTED;
			}
			d.m_oscillator = value;
		}
		else if (key == AlignmentOperation.REFERENCE_OSCILLATOR_SAVE_SET.getKey())
		{
			d.m_savedOscillator = d.m_oscillator;
		}
		else
		{
			return FspServer.REJECTED;
		}
		return 0;
	}

	/** @return the frame telling a running session the station mode */
	static FspFrame modeFrame(DeviceStandIn d)
	{
		return new FspFrame(ModeOperation.DEVICE_MODE_REAL_TIME.getKey(), (byte) 0xff, (byte) 0x0b, 0,
				new byte[] {(byte) d.stationMode()});
	}
}
