/*
 * Turns repeater status codes into enum constants whose label comes back from both getText and
 * toString. A static map built from values() serves findByCode.
 */
package css.device.cm.common.component.localstatus.state;

import java.util.HashMap;
import java.util.Map;

public enum RepeaterState {
    NOT_AVAILABLE("N/A", -1),
    DISABLED("Disabled", 1),
    REPEATER_SET_UP("Repeater Set Up", 2),
    REPEATER_KNOCKED_DOWN("Repeater Knocked Down", 3),
    FALL_BACK_REPEAT("Fall Back Repeat", 4),
    TG_REPEAT_DISABLED("TG Repeat Disabled", 5);

    private String value;
    private int code;
    private static final Map<Integer, RepeaterState> codeToEnum;

    static {
        codeToEnum = new HashMap<>();
        for (RepeaterState repState : RepeaterState.values()) {
            codeToEnum.put(repState.code, repState);
        }
    }

    RepeaterState(String value, int code) {
        this.value = value;
        this.code = code;
    }

    public String getText() {
        return value;
    }

    public String toString() {
        return value;
    }

    public static RepeaterState findByCode(int code) {
        RepeaterState state = codeToEnum.get(code);
        // No constant has code 0, so findByCode(0), like any code outside 1 to 5, returns
        // NOT_AVAILABLE.
        return (state != null) ? state : NOT_AVAILABLE;
    }
}
