/*
 * Defines the session operations this device module can run, each pairing an integer key with
 * optional operation and sub-operation byte codes, a Type, and either a list of command
 * configurations or a class that received data is turned into. The only constant reads objects
 * through the multiplexer with no byte codes and carries the comparator-mode command. Because it
 * has no transformation class, a decoder that looks up an operation's class gets null here and
 * falls back to its command names.
 */
package css.device.cm.grv.fsp;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.service.session.CommandConfiguration;
import css.core.service.session.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public enum CommonOperation implements Operation {

	COMPARATOR_MODE_GET(
			Integer.valueOf(ServiceProtocolMultiplexer.READ_OBJECTS), null, null, Type.SEND,
			CommonSessionCommand.COMPARATOR_MODE
	);

	private Integer key;
	private Byte operationCode;
	private Byte subOperationCode;
	private Type type;
	private Class<? extends FspRealTimeDataObject> clazz;
	/**
	 * Starts empty and is only filled by the varargs constructor, so the other two constructors
	 * leave an empty list.
	 */
	private List<CommandConfiguration> commands = new ArrayList<>();

	private CommonOperation(Integer key, Byte operationCode, Byte subOperationCode, Type type) {
		Objects.requireNonNull(key);
		Objects.requireNonNull(type);

		this.key = key;
		this.operationCode = operationCode;
		this.subOperationCode = subOperationCode;
		this.type = type;
	}

	private CommonOperation(Integer key, Byte operationCode,
							Byte subOperationCode, Type type, CommandConfiguration ... configuration) {
		Objects.requireNonNull(key);
		Objects.requireNonNull(type);

		this.key = key;
		this.operationCode = operationCode;
		this.subOperationCode = subOperationCode;
		this.type = type;
		// Copies each given configuration in order; calling with no configurations leaves the list
		// empty.
		Collections.addAll(commands, configuration);
	}

	/**
	 * The strictest form: both byte codes and the transformation class must be non-null, while
	 * commands stay empty.
	 */
	private CommonOperation(Integer key, Byte operationCode, Byte subOperationCode,
							Type type, Class<? extends FspRealTimeDataObject> clazz) {
		Objects.requireNonNull(key);
		Objects.requireNonNull(operationCode);
		Objects.requireNonNull(subOperationCode);
		Objects.requireNonNull(type);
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
		// Hands out a fresh copy, so callers cannot change the list held by the shared enum
		// constant.
		return new ArrayList<>(commands);
	}

	@Override
	public Class<? extends FspRealTimeDataObject> getTransformationClass() {
		// Returns null for constants built without a class, such as the comparator-mode read.
		return clazz;
	}
}
