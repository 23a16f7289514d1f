package css.device.common.crossplatform.component.alignment.fsp;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.session.CommandConfiguration;
import css.core.service.session.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Operations of the alignment session: a key, an op code, a sub op code, a type and the fields
 * carried, in that order. The session start and stop use op codes 2 and 1 with module 3 as sub op
 * code, as the measurement session does with module 2.
 */
public enum AlignmentOperation implements Operation {

    /**
     * Every key here is distinct, and Task.of takes the key to pick the operation.
     */
    START_SESSION(2003, (byte) 2, (byte) 3, Type.SEND,
            AlignmentCommandConfiguration.PROTOCOL_CONNECTION_TYPE, AlignmentCommandConfiguration.TRANSMISSION_TYPE),
    STOP_SESSION(2303, (byte) 1, (byte) 3, Type.SEND),

    /**
     * Keyup and dekey share op code 10 and differ only in the sub op code, 1 or 0.
     */
    KEYUP_SET(2310, (byte) 10, (byte) 1, Type.SEND, AlignmentCommandConfiguration.KEYUP_DEKEY),
    DEKEY_SET(2311, (byte) 10, (byte) 0, Type.SEND, AlignmentCommandConfiguration.KEYUP_DEKEY),
    /**
     * Sent by the device when a keyup or dekey fails after it was accepted: op code 0xff (-1 as a
     * signed byte), sub op code 0x19, one byte failure code.
     */
    KEYUP_DEKEY_ERROR_REAL_TIME(2312, (byte) 0xff, (byte) 0x19, Type.REALTIME,
            AlignmentCommandConfiguration.KEYUP_DEKEY_ERROR),

    WIRELINE_ALIGNMENT_LINE_1_SET(2313, (byte) 11, (byte) 1, Type.SEND,
            AlignmentCommandConfiguration.WIRELINE_ALIGNMENT_LINE_1_LEVEL),
    WIRELINE_ALIGNMENT_LEVELS_GET(2314, (byte) 11, (byte) 2, Type.SEND,
            AlignmentCommandConfiguration.WIRELINE_ALIGNMENT_LEVELS),
    /** Stores the current levels in the device. */
    WIRELINE_ALIGNMENT_LEVELS_SAVE_SET(2315, (byte) 11, (byte) 3, Type.SEND),
    /** Tells the device that the wireline alignment is the panel being viewed. */
    WIRELINE_ALIGNMENT_TYPE_SET(2316, (byte) 11, (byte) 4, Type.SEND),
    WIRELINE_ALIGNMENT_LINE_2_SET(2317, (byte) 11, (byte) 5, Type.SEND,
            AlignmentCommandConfiguration.WIRELINE_ALIGNMENT_LINE_2_LEVEL),

    /**
     * The get carries both battery fields, and the set carries only the equalization state.
     */
    BATTERY_EQUALIZATION_GET(2320, (byte) 12, (byte) 0, Type.SEND,
            AlignmentCommandConfiguration.BATTERY_TYPE, AlignmentCommandConfiguration.BATTERY_EQUALIZATION_STATE),
    BATTERY_EQUALIZATION_SET(2321, (byte) 12, (byte) 1, Type.SEND,
            AlignmentCommandConfiguration.BATTERY_EQUALIZATION_STATE),

    /**
     * Get and set carry the same 2-byte oscillator value, 0 to 4095.
     */
    REFERENCE_OSCILLATOR_GET(2330, (byte) 13, (byte) 0, Type.SEND,
            AlignmentCommandConfiguration.REFERENCE_OSCILLATOR_VALUE),
    REFERENCE_OSCILLATOR_SET(2331, (byte) 13, (byte) 1, Type.SEND,
            AlignmentCommandConfiguration.REFERENCE_OSCILLATOR_VALUE),
    /** Stores the current reference oscillator value in the device. */
    REFERENCE_OSCILLATOR_SAVE_SET(2332, (byte) 13, (byte) 2, Type.SEND);

    private Integer key;
    private Byte operationCode;
    private Byte subOperationCode;
    private Type type;
    /**
     * Fields are kept in the order given to the constructor, which is their order in the data.
     */
    private List<CommandConfiguration> commands = new ArrayList<CommandConfiguration>();

    private AlignmentOperation(Integer key, Byte operationCode, Byte subOperationCode, Type type,
            CommandConfiguration... configurations) {
        this.key = key;
        this.operationCode = operationCode;
        this.subOperationCode = subOperationCode;
        this.type = type;
        Collections.addAll(this.commands, configurations);
    }

    @Override
    public Integer getKey() {
        return key;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Byte getCode() {
        return operationCode;
    }

    @Override
    public Byte getSubCode() {
        return subOperationCode;
    }

    @Override
    public List<CommandConfiguration> getCommandsConfigurations() {
        // A copy is returned, so callers cannot change the fields of the constant.
        return new ArrayList<CommandConfiguration>(commands);
    }

    @Override
    public Class<? extends FspRealTimeDataObject> getTransformationClass() {
        // Every alignment operation names its fields; none has a class of its own.
        return null;
    }
}
