package css.device.cm.grv.measurement.fsp;

import css.core.service.session.CommandConfiguration;

/**
 * Each constant pairs a wire name with the Java type of its value and that value's size in bytes.
 */
public enum MeasurementCommandConfiguration implements CommandConfiguration {

    /**
     * Measures protocol connection type.
     */
    PROTOCOL_CONNECTION_TYPE("ProtocolConnectionType", Byte.class, 1),

    /**
     * Defines transmition type.
     */
    TRANSMISSION_TYPE("TransmitType", Byte.class, 1),

    /**
     * Test pattern value.
     */
    TEST_PATTERN_VALUE("TestPattern", Byte.class, 1),

    /**
     * Contains information about measued transmission error.
     */
    TRANSMISSION_ERROR("ErrorMessage", Byte[].class, 2);

    /* Name identifier of command */
    private String name;

    /* Class of command */
    private Class<?> clazz;

    /* Number of bytes */
    private int length;

    /**
     * Constructor.
     * @param name to set
     * @param clazz to set
     * @param length to set
     */
    private MeasurementCommandConfiguration(String name, Class<?> clazz, final int length) {
        this.name = name;
        this.clazz = clazz;
        this.length = length;
    }

    /* (non-Javadoc)
     * @see css.core.service.session.CommandConfiguration#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return class of the command value
     */
    public Class<?> getValueClass() {
        return clazz;
    }

    /**
     * @return number of bytes of the command value
     */
    public int getByteLength() {
        // The length is fixed per constant; TRANSMISSION_ERROR reports 2 for a Byte[] value, the
        // others 1 for a single Byte.
        return length;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the enum constant name first and then the wire name, e.g. "TRANSMISSION_TYPE
        // [TransmitType, class java.lang.Byte, 1]".
        return super.name() + " [" + name + ", " + clazz.toString() + ", " + length + "]";
    }

}
