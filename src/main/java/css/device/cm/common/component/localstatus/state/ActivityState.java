/*
 * Maps numeric activity codes to enum constants that display as readable labels. A table built
 * once from values() lets findByCode turn a code into its constant, and toString returns the label
 * rather than the constant name.
 */
package css.device.cm.common.component.localstatus.state;

import java.util.HashMap;
import java.util.Map;

public enum ActivityState {
    NOT_AVAILABLE("N/A", -1),
    IDLE("Idle", 0),
    VOICE_DIGIT("Voice (Digital)", 1),
    VOICE_ANALOG("Voice (Analog)", 2),
    CONSOLE_PRIORITY("Console Priority", 3),
    ACTIVE("Active", 4),
    LOWER_PRIORITY("Lower Priority", 5),
    TSBK("TSBK", 12),
    DATA("Data", 13),
    NOT_APLICABLE("Not Applicable", 16),
    REPEATER_VOICE_ANALOG("Repeated Voice (Analog)", 18),
    CONSOLE_VOICE_ANALOG("Console Voice (Analog)", 19),
    CONSOLE_VOICE_ANALOG_OVER_REPEAT("Console Voice (Analog) over Repeat", 20),
    REPEATER_VOICE_ANALOG_OVER_CONSOLE("Repeated Voice (Analog) over Console", 21),
    REPEATER_VOICE_DIGITAL("Repeated Voice (Digital)", 22),
    CONSOLE_VOICE_DIGITAL("Console Voice (Digital)", 23),
    REPEATER_VOICE_DIGITAL_OVER_CONSOLE("Repeated Voice (Digital) over Console", 24),
    CONSOLE_VOICE_DIGITAL_OVER_REPEAT("Console Voice (Digital) over Repeat", 25),
    REPEATED_CONTROL("Repeated Control", 26),
    CONSOLE_CONTROL("Console Control", 27);

    private String value;
    private int code;
    private static final Map<Integer, ActivityState> codeToEnum;

    static {
        codeToEnum = new HashMap<>();
        for (ActivityState state : ActivityState.values()) {
            // Codes must be unique: if two constants shared one, put would keep the later
            // constant, and the earlier one could never be found by code.
            codeToEnum.put(state.code, state);
        }
    }

    ActivityState(String value, int code) {
        this.value = value;
        this.code = code;
    }

    public String toString() {
        return value;
    }

    public static ActivityState findByCode(int code) {
        ActivityState state = codeToEnum.get(code);
        // Codes with no constant, such as 7 or 14, fall back to NOT_AVAILABLE, so callers never
        // get null.
        return (state != null) ? state : NOT_AVAILABLE;
    }
}
