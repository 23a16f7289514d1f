/*
 * Maps integer channel assignment codes to constants whose toString gives a readable label;
 * findByCode looks codes up in a map built once from all constants, and getCode goes back the
 * other way.
 */
package css.device.cm.trunking.localstatus.status;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum ChannelAssignment {
    NOT_AVAILABLE("N/A", -1),
    IDLE("Idle", 0),
    CONTROL_CHANNEL("Control Channel assigned", 1),
    FDMA_VOICE_CHANNEL("FDMA Voice Channel assigned", 2),
    PDCH_CHANNEL("PDCH Channel assigned", 3),
    TDMA_VOICE_CHANNEL("TDMA Voice Channel assigned", 4);

    private String value;
    private int code;
    /**
     * Filled after the constants exist; an unmapped code, such as 5, makes findByCode return null.
     */
    static final Map<Integer, ChannelAssignment> codeToEnum = Arrays.stream(ChannelAssignment.values())
            .collect(Collectors.toMap(val -> val.code, Function.identity()));

    ChannelAssignment(String value, int code) {
        this.value = value;
        this.code = code;
    }

    public String toString() {
        return value;
    }

    public static ChannelAssignment findByCode(int code) {
        return codeToEnum.get(code);
    }

    public int getCode() {
        return code;
    }
}
