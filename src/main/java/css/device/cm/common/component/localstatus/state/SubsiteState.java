/*
 * Describes subsite states by numeric code and by display label. Each state also carries a
 * SummaryType that sorts it as active, failed or neither. Two static maps built from values() give
 * lookups both ways: findByCode from a number, and fromString from a label such as a table cell
 * value.
 */
package css.device.cm.common.component.localstatus.state;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum SubsiteState {
    EMPTY("", -2, SummaryType.NA),
    NOT_AVAILABLE("N/A", -1, SummaryType.NA),
    IDLE("Idle", 1, SummaryType.NA),
    DISABLED("Disable", 2, SummaryType.NA),
    FAILED("IP Link Failed", 3, SummaryType.FAILED),
    FDMA_VOICE("FDMA Voice", 4, SummaryType.ACTIVE),
    DATA("Data", 5, SummaryType.ACTIVE),
    TDMA_VOICE("TDMA Voice", 6, SummaryType.ACTIVE),
    ANALOG_VOICE("Analog Voice", 7, SummaryType.ACTIVE),
    ANALOG_LINK_FAILED("Analog Link Failed", 8, SummaryType.FAILED);
    private String value;
    private int code;
    private SummaryType activity;
    private static final Map<Integer, SubsiteState> codeToEnum;
    private static final Map<String, SubsiteState> stringToEnum;

    static {
        // Collectors.toMap throws on a duplicate key, so every code and every label must be unique
        // or class initialization fails.
        codeToEnum = Stream.of(SubsiteState.values())
                .collect(Collectors.toMap(state -> state.code, state -> state));
        stringToEnum = Stream.of(SubsiteState.values())
                .collect(Collectors.toMap(state -> state.value, state -> state));
    }

    private SubsiteState(String value, int code, SummaryType activity) {
        this.value = value;
        this.code = code;
        this.activity = activity;
    }

    /**
     * The flag argument is ignored; the result is always the label.
     */
    public String getText(int stateSummaryFlag) {
        return this.toString();
    }

    public SummaryType getActivity() {
        return activity;
    }

    public String toString() {
        return value;
    }

    public static SubsiteState findByCode(int code) {
        SubsiteState state = codeToEnum.get(code);
        return (state != null) ? state : NOT_AVAILABLE;
    }

    public static SubsiteState fromString(Object object) {
        if(object instanceof String) {
            // Unlike findByCode, an unmatched label or a non-String argument gives null, not
            // NOT_AVAILABLE.
            return stringToEnum.get(object);
        }
        return null;
    }

    public static enum SummaryType {
        ACTIVE, FAILED, NA;
    };
}
