package css.core.service.session;

import css.core.protocol.fsp.FspRealTimeDataObject;

import java.util.List;

/**
 * One FSP operation: a key, an op code and sub op code, a type telling how it travels, and either
 * the ordered fields it carries or the class its real-time data is turned into.
 */
public interface Operation {

    /**
     * How an operation travels between the program and the device.
     */
    enum Type {
        /** Sent by the program; the device answers with the same key and codes. */
        SEND,
        /** Sent by the device as real-time data, with the op code and sub op code as given. */
        REALTIME,
        /** Sent by the device as real-time data with op code 0 and the op code in the sub op code byte. */
        REALTIME_CODES_PLACE_SWAPPED
    }

    /**
     * @return the key of the operation
     */
    Integer getKey();

    /**
     * @return how the operation travels
     */
    Type getType();

    /**
     * @return the op code, null when the operation has none
     */
    Byte getCode();

    /**
     * @return the sub op code, null when the operation has none
     */
    Byte getSubCode();

    /**
     * @return the fields the operation carries, in wire order
     */
    List<CommandConfiguration> getCommandsConfigurations();

    /**
     * @return the class real-time data of this operation is turned into, or null
     */
    Class<? extends FspRealTimeDataObject> getTransformationClass();
}
