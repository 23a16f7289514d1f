package css.device.common.crossplatform.component.mode.fsp;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.session.CommandConfiguration;
import css.core.service.session.Operation;

import java.util.Collections;
import java.util.List;

/**
 * Device mode operations every mode panel adds to its session: reading the mode, and the real-time
 * frame the device sends when the mode changes.
 */
public enum ModeOperation implements Operation {

    /**
     * ModePanel.init uses this key for its mode read task. The real-time key and op code below
     * must match what ModePanel.decode compares.
     */
    DEVICE_MODE_GET(2100, (byte) 3, (byte) 0, Type.SEND),
    /** Sent by the device on each mode change: op code 0xff, sub op code 0x0b. */
    DEVICE_MODE_REAL_TIME(2101, (byte) 0xff, (byte) 0x0b, Type.REALTIME);

    private Integer key;
    private Byte operationCode;
    private Byte subOperationCode;
    private Type type;

    private ModeOperation(Integer key, Byte operationCode, Byte subOperationCode, Type type) {
        this.key = key;
        this.operationCode = operationCode;
        this.subOperationCode = subOperationCode;
        this.type = type;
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

    /**
     * Both operations carry the same single deviceMode field. ModePanel reads it by its name.
     */
    @Override
    public List<CommandConfiguration> getCommandsConfigurations() {
        return Collections.<CommandConfiguration>singletonList(ModeCommandConfiguration.DEVICE_MODE);
    }

    @Override
    public Class<? extends FspRealTimeDataObject> getTransformationClass() {
        // Null for both operations; ModePanel.decode reads the mode from the plain frame.
        return null;
    }
}
