/*
 * Maps integer trunking state codes to constants whose toString gives a readable label, through a
 * map filled once from all constants.
 */
package css.device.cm.trunking.localstatus.status;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum TrunkingState {
    NOT_AVAILABLE("N/A", -1),
    IDLE("Standby Idle", 0),
    WIDE_AREA_TRUNKING("Wide Area Trunking", 1),
    SITE_TRUNKING("Site Trunking", 2),
    SITE_FAILSOFT("Site Failsoft", 3);



    private String value;
    private int code;
    static final Map<Integer, TrunkingState> codeToEnum = Arrays.stream(TrunkingState.values())
            .collect(Collectors.toMap(val -> val.code, Function.identity()));

    TrunkingState(String value, int code) {
        this.value = value;
        this.code = code;
    }

    public String toString() {
        return value;
    }

    /**
     * Returns null for an unmapped code; for example 2 gives SITE_TRUNKING, shown as "Site
     * Trunking".
     */
    public static TrunkingState findByCode(int code) {
        return codeToEnum.get(code);
    }


}
