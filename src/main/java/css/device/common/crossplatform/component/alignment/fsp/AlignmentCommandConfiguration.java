package css.device.common.crossplatform.component.alignment.fsp;

import css.core.service.session.CommandConfiguration;

/**
 * Data fields of the alignment operations. Each constant pairs a wire name with the Java type of
 * its value and that value's size in bytes; the names and sizes set the layout of the data.
 */
public enum AlignmentCommandConfiguration implements CommandConfiguration {

    /** Protocol connection type of a session start. */
    PROTOCOL_CONNECTION_TYPE("ProtocolConnectionType", Byte.class, 1),

    /** Transmission type of a session start. */
    TRANSMISSION_TYPE("TransmitType", Byte.class, 1),

    /** Argument of the keyup and dekey requests (always 5). */
    KEYUP_DEKEY("keyupDekey", Integer.class, 1),

    /** Failure code of the keyup/dekey error frame: 0x81 keyup failed, 0x82 dekey failed. */
    KEYUP_DEKEY_ERROR("keyupDekeyError", Integer.class, 1),

    /** Tx wireline line 1 level in tenths of a dB with the sign dropped ("-12.3" is 123). */
    WIRELINE_ALIGNMENT_LINE_1_LEVEL("wirelineLine1Level", Short.class, 2),

    /** Rx wireline line 2 level in tenths of a dB with the sign dropped. */
    WIRELINE_ALIGNMENT_LINE_2_LEVEL("wirelineLine2Level", Short.class, 2),

    /**
     * All wireline levels, each two bytes unsigned big-endian in tenths of a dB with the sign
     * dropped: bytes 2-3 the Rx line 2 level, bytes 12-13 the Tx line 1 level.
     */
    WIRELINE_ALIGNMENT_LEVELS("wirelineLevels", Byte[].class, 16),

    /** Battery type code: 0 none, 1 lead-acid, 2 gel cell. */
    BATTERY_TYPE("batteryType", Byte.class, 1),

    /** Battery equalization state: 1 on, 0 off. */
    BATTERY_EQUALIZATION_STATE("batteryEqualizationState", Byte.class, 1),

    /** Reference oscillator adjustment value, 0 to 4095. */
    REFERENCE_OSCILLATOR_VALUE("referenceOscillatorValue", Integer.class, 2);

    /**
     * The wire name, apart from the constant's own name(); toString shows both.
     */
    private String name;
    private Class<?> clazz;
    /**
     * Size in bytes on the wire, which can differ from the Java type. KEYUP_DEKEY is an Integer of
     * 1 byte, and the 16-byte level array holds eight two-byte levels.
     */
    private int length;

    private AlignmentCommandConfiguration(String name, Class<?> clazz, int length) {
        this.name = name;
        this.clazz = clazz;
        this.length = length;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getValueClass() {
        return clazz;
    }

    @Override
    public int getByteLength() {
        return length;
    }

    @Override
    public String toString() {
        // For BATTERY_TYPE this gives "BATTERY_TYPE [batteryType, class java.lang.Byte, 1]".
        return super.name() + " [" + name + ", " + clazz.toString() + ", " + length + "]";
    }
}
