/*
 * Translates comparator status codes into enum constants with display labels. The code table is
 * filled once from values() when the class is initialized. findByCode reads that table, and
 * toString returns the label.
 */
package css.device.cm.common.component.localstatus.state;

import java.util.HashMap;
import java.util.Map;

public enum ComparatorState {
    NOT_AVAILABLE("N/A", -1),
    ENABLED("Enabled", 0),
    DISABLED("Disabled", 1),
    DISABLED_V52_ACTIVE("Disabled and V.52 active", 2),
    OUTBOUND_TRAFFIC_DISABLED_V52_ACTIVE("Comparator (outbound traffic) disabled and V.52 active",
            3),
    OUTBOUND_TRAFFIC_DISABLED_V52_INACTIVE("Comparator (outbound traffic) disabled and V.52 inactive",
            4),
    DISABLED_P2_1031_ACTIVE("Disabled and P2 1031 active", 5),
    SERVICE_AND_ANALOG_TEST_TONE_ACTIVE("Service and Analog Test Tone active", 6),
    SERVICE("Service", 7),
    SERVICE_AND_V52_ACTIVE("Service and V.52 active", 8),
    SERVICE_AND_V52_INACTIVE("Service and V.52 inactive", 9);

    private String value;
    private int code;
    private static final Map<Integer, ComparatorState> codeToEnum;

    static {
        codeToEnum = new HashMap<>();
        for (ComparatorState compState : ComparatorState.values()) {
            // If a second constant reused a code, it would replace the first in the map, and the
            // first could no longer be found by code.
            codeToEnum.put(compState.code, compState);
        }
    }

    ComparatorState(String value, int code) {
        this.value = value;
        this.code = code;
    }

    public String toString() {
        return value;
    }

    public static ComparatorState findByCode(int code) {
        ComparatorState state = codeToEnum.get(code);
        // Codes outside -1 to 9, for example 10, yield NOT_AVAILABLE with its label "N/A" instead
        // of null.
        return (state != null) ? state : NOT_AVAILABLE;
    }
}
