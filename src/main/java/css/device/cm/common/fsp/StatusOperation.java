/*
 * Catalogue of operations, each with a numeric key, an operation code, a sub-operation code and a
 * Type, plus either a list of command fields or a class to turn real-time data into. Which of the
 * three constructors Java picks depends on the trailing arguments: none, CommandConfiguration
 * values, or a single FspRealTimeDataObject subclass. Entries built without commands keep an empty
 * list, and entries built without a class return null from getTransformationClass.
 */
package css.device.cm.common.fsp;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.session.CommandConfiguration;
import css.core.service.session.Operation;
import css.device.cm.messages.CompositeRealTimeInformationSADCM;
import css.device.cm.messages.CompositeRealTimeInformationSStateCM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public enum StatusOperation implements Operation {

	STOP_COMPARATOR_RTS_SESSION(3008, (byte) 1, (byte) 1, Type.SEND),
	UPDATE_LINK_DELAY(3009, (byte) 20, (byte) 0, Type.SEND),
	/**
	 * Set and clear pairs share an operation code and differ by sub-code, e.g. SET_DISABLE_VOTE
	 * and CLEAR_DISABLE_VOTE both use 18, with sub-codes 1 and 0.
	 */
	SET_DISABLE_VOTE(3004, (byte) 18, (byte) 1, Type.SEND,
			StatusCommand.REQUESTED_SUBSITE_NUMBER),
	CLEAR_DISABLE_VOTE(3005, (byte) 18, (byte) 0, Type.SEND,
			StatusCommand.REQUESTED_SUBSITE_NUMBER),
	SET_FORCE_VOTE(3006, (byte) 19, (byte) 1, Type.SEND,
			StatusCommand.REQUESTED_SUBSITE_NUMBER),
	CLEAR_FORCE_VOTE(3007, (byte) 19, (byte) 0, Type.SEND,
			StatusCommand.REQUESTED_SUBSITE_NUMBER),

	/**
	 * Both composite entries share key 3018 and differ in operation code (37 versus 38) and in the
	 * transformation class they carry.
	 */
	SUBSITE_STATE_COMPOSITE_INFO(3018, (byte) 37, (byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED,
			CompositeRealTimeInformationSStateCM.class),
	SUBSITE_ALIAS_AND_DELAY_COMPOSITE_INFO(3018, (byte) 38, (byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED,
			CompositeRealTimeInformationSADCM.class),
	V52_AND_1031HZ_PATTERN_TRANSMISSION_OPERATION(
			3013,
			(byte) 34,
			(byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED,
			StatusCommand.V52_AND_1031HZ_PATTERN_TRANSMISSION),

	UPDATE_LINK_DELAY_RESPONSE(3014, (byte) 20, (byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED, StatusCommand.FAILED_SUBSITE_MAP),
	/**
	 * Differs from UPDATE_LINK_DELAY_RESPONSE by key 3015 and a sub-code of -1, while carrying the
	 * same FAILED_SUBSITE_MAP field.
	 */
	UPDATE_LINK_DELAY_ERROR_RESPONSE(3015, (byte) 20, (byte) -1,
			Type.REALTIME_CODES_PLACE_SWAPPED, StatusCommand.FAILED_SUBSITE_MAP),
	REPEATER_STATE(3016, (byte) 28, (byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED, StatusCommand.REPEATER_STATE,
			StatusCommand.REPEATER_STATE_EPOCH), ACTIVITY_STATE(3017,
			(byte) 29, (byte) 0, Type.REALTIME_CODES_PLACE_SWAPPED,
			StatusCommand.REPEATER_ACTIVITY_STATE,
			StatusCommand.REPEATER_ACTIVITY_STATE_EPOCH),

	SPEAKER_LEVEL_SET(5227, (byte) 78, (byte) 0, Type.SEND,
			StatusCommand.SPEAKER_LEVEL),
	SPEAKER_LEVEL_GET(5228, (byte) 77, (byte) 0, Type.REALTIME,
			StatusCommand.SPEAKER_LEVEL),

	SPEAKER_SOURCE_SET_LINE_2(5229, (byte) 76, (byte) 0, Type.SEND),
	SPEAKER_SOURCE_SET_LINE_1(5230, (byte) 76, (byte) 1, Type.SEND),
	SPEAKER_SOURCE_SET_LINE_3(5235, (byte) 76, (byte) 2, Type.SEND),
	SPEAKER_SOURCE_GET(5231, (byte) 75, (byte) 0, Type.REALTIME,
			StatusCommand.SPEAKER_SOURCE),
	DECODER_MESSAGE_TYPE_SET(5232, (byte) 42, (byte) 0, Type.SEND,
			StatusCommand.MESSAGE_DECODER_VALUE), DECODER_MESSAGE_TYPE_GET(
			5233, (byte) 41, (byte) 0, Type.REALTIME,
			StatusCommand.MESSAGE_DECODER_TEXT,
			StatusCommand.MESSAGE_DECODER_TEXT_EPOCH), REDUNDANCY_STATE(5234,
			(byte) 80, (byte) 0, Type.REALTIME, StatusCommand.REDUNDANCY_STATE,
			StatusCommand.REDUNDANCY_STATE_EPOCH_TIME),

	RECEIVE_TALKGROUP_ID(3019, (byte) 73, (byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED,
			StatusCommand.RECEIVE_TALKGROUP_ID,
			StatusCommand.RECEIVE_TALKGROUP_ID_VALUE), TRANSMIT_TALKGROUP_ID(
			3020, (byte) 74, (byte) 0, Type.REALTIME_CODES_PLACE_SWAPPED,
			StatusCommand.TRANSMIT_TALKGROUP_ID,
			StatusCommand.TRANSMIT_TALKGROUP_ID_VALUE),

	V52_TEST_PATTERN_START(3103, (byte) 33, (byte) 1, Type.SEND,
			StatusCommand.INITIALIZE_V52_PROCESS), V52_TEST_PATTERN_STOP(3104,
			(byte) 33, (byte) 0, Type.SEND,
			StatusCommand.INITIALIZE_V52_PROCESS), P2_1031_TEST_PATTERN_START(
			3107, (byte) 35, (byte) 1, Type.SEND,
			StatusCommand.INITIALIZE_P2_1031_PROCESS), P2_1031_TEST_PATTERN_STOP(
			3108, (byte) 35, (byte) 0, Type.SEND,
			StatusCommand.INITIALIZE_P2_1031_PROCESS),

	CM_TRUNKING_STATE(3011, (byte) 21, (byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED, StatusCommand.TRUNKING_STATE),
	CM_CHANNEL_ASSIGNMENT(3012, (byte) 22, (byte) 0,
			Type.REALTIME_CODES_PLACE_SWAPPED, StatusCommand.CHANNEL_ASSIGNMENT)

	;

	private Integer key;
	private Byte operationCode;
	private Byte subOperationCode;
	private Type type;
	/**
	 * Initialised at declaration so every constant has a list, even those built by a constructor
	 * that adds no commands.
	 */
	private List<CommandConfiguration> commands = new ArrayList<>();
	private Class<? extends FspRealTimeDataObject> clazz;

	private StatusOperation(Integer key, Byte operationCode,
			Byte subOperationCode, Type type) {

		// The first two constructors check only key and type, so operation and sub-operation codes
		// may be null there, unlike in the class-based constructor.
		Objects.requireNonNull(key);
		Objects.requireNonNull(type);

		this.key = key;
		this.operationCode = operationCode;
		this.subOperationCode = subOperationCode;
		this.type = type;
	}

	private StatusOperation(Integer key, Byte operationCode,
			Byte subOperationCode, Type type, CommandConfiguration... commands) {

		Objects.requireNonNull(key);
		Objects.requireNonNull(type);

		this.key = key;
		this.operationCode = operationCode;
		this.subOperationCode = subOperationCode;
		this.type = type;
		// Appends the varargs in declared order, so REPEATER_STATE holds REPEATER_STATE followed
		// by REPEATER_STATE_EPOCH.
		Collections.addAll(this.commands, commands);
	}

	private StatusOperation(Integer key, Byte operationCode,
			Byte subOperationCode, Type type,
			Class<? extends FspRealTimeDataObject> clazz) {

		Objects.requireNonNull(key);
		Objects.requireNonNull(operationCode);
		Objects.requireNonNull(subOperationCode);
		Objects.requireNonNull(type);
		// A transformation class is mandatory here, and entries built this way get no commands.
		Objects.requireNonNull(clazz);

		this.key = key;
		this.operationCode = operationCode;
		this.subOperationCode = subOperationCode;
		this.type = type;
		this.clazz = clazz;
	}

	public Type getType() {
		return type;
	}

	@Override
	public Integer getKey() {
		return key;
	}

	public Byte getCode() {
		return operationCode;
	}

	@Override
	public Byte getSubCode() {
		return subOperationCode;
	}

	@Override
	public List<CommandConfiguration> getCommandsConfigurations() {
		// Returns a fresh copy on each call, so a caller changing the list does not alter the
		// constant's shared commands.
		return new ArrayList<CommandConfiguration>(commands);
	}

	@Override
	public Class<? extends FspRealTimeDataObject> getTransformationClass() {
		// Null for every entry except the two composite-info operations, the only ones built with
		// a class.
		return clazz;
	}
}
