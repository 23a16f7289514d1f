/*
 * Describes the single data field of the device mode operations: an Integer one byte long under
 * the wire name "deviceMode", which ModeOperation lists for both of its operations and ModePanel
 * reads from replies and real-time frames.
 */
package css.device.common.crossplatform.component.mode.fsp;

import css.core.service.session.CommandConfiguration;

/**
 * Data field of the device mode operations.
 */
public enum ModeCommandConfiguration implements CommandConfiguration {

    /** The station mode number (see {@link DeviceMode}). */
    DEVICE_MODE("deviceMode", Integer.class, 1);

    private String name;
    private Class<?> clazz;
    private int length;

    private ModeCommandConfiguration(String name, Class<?> clazz, int length) {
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
        // DEVICE_MODE prints as "DEVICE_MODE [deviceMode, class java.lang.Integer, 1]", because
        // Class.toString adds the "class " prefix.
        return super.name() + " [" + name + ", " + clazz.toString() + ", " + length + "]";
    }
}
