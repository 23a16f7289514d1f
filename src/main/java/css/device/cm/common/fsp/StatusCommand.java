/*
 * Enumerates the named data fields used by status operations, each carrying its field name, the
 * Java class of its value and its length in bytes. getName returns that field name, not the
 * constant's name(), and toString combines both.
 */
package css.device.cm.common.fsp;

import css.core.service.session.CommandConfiguration;

public enum StatusCommand implements CommandConfiguration {

	CRITICAL_MESSAGE_SUPPORT(
			"CrtiMsgSupport",
			 Byte.class,
			 1),
	REQUESTED_SUBSITE_NUMBER(
			"requestedSubSiteNumber",
			 Integer.class,
			 1), 
	FAILED_SUBSITE_MAP(
			"rtsFailedSubSitesMap",
			 Integer.class,
			 12), 
	/**
	 * Fields with an epoch partner are declared in pairs, and every epoch field here is 4 bytes
	 * long.
	 */
	REPEATER_STATE(
			"rtsConvCMRepeaterState",
			 Integer.class,
			 1), REPEATER_STATE_EPOCH(
					"sRtsConvCMRepeaterStateEpoch",
					 Integer.class,
					 4), 
	REPEATER_ACTIVITY_STATE(
			"rtsConvCMRepeaterActivityState",
			 Integer.class,
			 1), REPEATER_ACTIVITY_STATE_EPOCH(
					"sRtsConvCMRepeaterActivityStateEpoch",
					 Integer.class,
					 4), 
	RECEIVE_TALKGROUP_ID(
			"receiveTalkgroupId",
			 Byte.class,
			 1),
	RECEIVE_TALKGROUP_ID_VALUE(
			 "receiveTalkgroupIdValue",
			 Byte.class,
			 2), 
	TRANSMIT_TALKGROUP_ID(
			"transmitTalkgroupId",
			 Byte.class,
			 1),
	TRANSMIT_TALKGROUP_ID_VALUE(
			 "transmitTalkgroupIdValue",
			 Byte.class,
			 2), 
	V52_AND_1031HZ_PATTERN_TRANSMISSION(
			"rtsComparatorStateV52",
			 Integer.class,
			 1),

	SPEAKER_LEVEL(
			"grvSpeakerLevel",
			 Byte.class,
			 1), 
	SPEAKER_SOURCE(
			"grvSpeakerSource",
			 Byte.class,
			 1), 
	MESSAGE_DECODER_VALUE(
			"grvMsgDecoderValue",
			 Byte.class,
			 1), 
	MESSAGE_DECODER_TEXT(
			"grvMsgDecoderText",
			 Byte.class,
			50), MESSAGE_DECODER_TEXT_EPOCH(
					"grvMsgDecoderTextEpoch",
					 Byte.class,
					 4), REDUNDANCY_STATE("redundancyState",
							 Byte.class, 1), REDUNDANCY_STATE_EPOCH_TIME(
									"redundancyStateEpochTime",
									 Byte.class,
									 4), 
	INITIALIZE_V52_PROCESS(
			"v52TestPattern",
			 Integer.class,
			 1), 
	INITIALIZE_P2_1031_PROCESS(
			"P21031StartPattern",
			 Integer.class,
			 1), 
	TRUNKING_STATE(
			"rtsCmTrunkingState",
			 Byte.class,
			 1),
	CHANNEL_ASSIGNMENT(
			"rtsCmChannelAssignment",
			 Byte.class,
			 2);

	/**
	 * Field name returned by getName, separate from the constant's name(); SPEAKER_LEVEL gives
	 * "grvSpeakerLevel" here but "SPEAKER_LEVEL" from name().
	 */
	private String name;
	private Class<?> clazz;
	/**
	 * Length in bytes as reported by getByteLength, e.g. 2 for CHANNEL_ASSIGNMENT and 12 for
	 * FAILED_SUBSITE_MAP.
	 */
	private int length;

	private StatusCommand(String name, Class<?> clazz, int length) {
		this.name = name;
		this.clazz = clazz;
		this.length = length;
	}

	@Override
	public String getName() {
		return name;
	}

	public Class<?> getValueClass() {
		return clazz;
	}

	/**
	 * @return the byteLength
	 */
	public int getByteLength() {
		return length;
	}

	@Override
	public String toString() {
		// Example: SPEAKER_LEVEL prints as "SPEAKER_LEVEL [grvSpeakerLevel, class java.lang.Byte,
		// 1]".
		return name() + " [" + name + ", " + clazz.toString() + ", " + length
				+ "]";
	}

}
