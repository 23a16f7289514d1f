package css.device.common.crossplatform.component.mode.fsp;

import java.util.HashMap;
import java.util.Map;

/**
 * Station modes of the device, by the mode numbers the device reports (the same numbers as the
 * GRV Mode Screen). Only service mode is serviceable.
 */
public enum DeviceMode {

    /**
     * The numbers are not contiguous. Any number not listed here, such as 0, 1, 6 or 7, maps to
     * NA.
     */
    RESET(2, "Reset"),
    CRITICAL_MALFUNCTION(3, "Critical Malfunction"),
    CONFIGURATION(4, "Configuration"),
    MAJOR_MALFUNCTION(5, "Major Malfunction"),
    WARNING_MALFUNCTION(8, "Warning Malfunction"),
    NORMAL(9, "Normal"),
    INITIAILIZATION(10, "Initialization"),
    SERVICE(11, "Service"),
    /** Unknown or not yet read. */
    NA(-1, "Unknown");

    /**
     * Filled once from all constants, NA included, so findByCode(-1) also returns NA.
     */
    private static final Map<Integer, DeviceMode> CODE_TO_MODE = new HashMap<Integer, DeviceMode>();

    static {
        for (DeviceMode mode : values()) {
            CODE_TO_MODE.put(mode.code, mode);
        }
    }

    private final int code;
    private final String label;

    private DeviceMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * @param code a mode number, may be null
     * @return its mode; NA for null or an unknown number
     */
    public static DeviceMode findByCode(Integer code) {
        // Null and unknown numbers both give NA; this method never returns null.
        DeviceMode mode = code == null ? null : CODE_TO_MODE.get(code);
        return mode == null ? NA : mode;
    }

    /**
     * @return the mode number
     */
    public int getCode() {
        return code;
    }

    /**
     * @return true in service mode, where the station may be aligned and tested
     */
    public boolean isServiceable() {
        return this == SERVICE;
    }

    /**
     * @return the shown name of the mode
     */
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Returns the label, so concatenation and list renderers show e.g. "Service", not
        // "SERVICE".
        return label;
    }
}
