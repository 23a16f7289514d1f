/*
 * Maps integer codes for the states of two logical channels to constants whose toString gives a
 * readable label, looked up through a map built once from all constants.
 */
package css.device.cm.trunking.localstatus.status;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum TDMAState {
    NOT_AVAILABLE("N/A", -1),
    IDLE_IDLE("Logical channel 0: Idle / Logical channel 1: Idle", 0),
    VOICE_IDLE("Logical channel 0: Voice / Logical channel 1: Idle", 1),
    IDLE_VOICE("Logical channel 0: Idle / Logical channel 1: Voice", 2),
    VOICE_VOICE("Logical channel 0: Voice / Logical channel 1: Voice", 3);



    private String value;
    private int code;
    /**
     * Codes must stay distinct, as toMap throws on a duplicate key; for example findByCode(3)
     * gives VOICE_VOICE, and -1 gives NOT_AVAILABLE.
     */
    static final Map<Integer, TDMAState> codeToEnum = Arrays.stream(TDMAState.values())
            .collect(Collectors.toMap(val -> val.code, Function.identity()));

    TDMAState(String value, int code) {
        this.value = value;
        this.code = code;
    }

    public String toString() {
        return value;
    }

    public static TDMAState findByCode(int code) {
        return codeToEnum.get(code);
    }
}
