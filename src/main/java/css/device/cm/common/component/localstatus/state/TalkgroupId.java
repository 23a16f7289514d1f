/*
 * Decodes a talkgroup field whose first byte selects how the next two are shown. getLabelText
 * looks the leading byte up as a code and hands the two bytes after it to that constant's own
 * getText override.
 */
package css.device.cm.common.component.localstatus.state;

import css.core.service.Convert;

import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum TalkgroupId {
    NOT_AVAILABLE(-1) {
        @Override
        protected String getText(final byte[] bytes) {
            return "N/A";
        }
    },
    KNOWN(1) {
        @Override
        protected String getText(final byte[] bytes) {
            if (bytes == null) {
                return "";
            }

            final Integer talkgroup = Convert.toInteger(bytes);
            // Locale.ENGLISH keeps the digits ASCII; a converted value of 4660 prints as "4660
            // (hex: 1234)".
            return String.format(Locale.ENGLISH, "%d (hex: %04X)", talkgroup, talkgroup);
        }
    },
    UNKNOWN(2) {
        @Override
        protected String getText(final byte[] bytes) {
            return " ";
        }
    };

    private int code;
    private static Map<Integer, TalkgroupId> codeToEnum;

    static {
        codeToEnum = Stream.of(TalkgroupId.values())
                .collect(Collectors.toMap(tgId -> tgId.code, tgId -> tgId));
    }

    @Override
    public String toString() {
        // With null bytes KNOWN returns an empty string, so toString never formats a number.
        return getText(null);
    }

    private TalkgroupId(int code) {
        this.code = code;
    }

    protected abstract String getText(byte[] bytes);

    public static String getLabelText(byte[] bytes) {
        // The array needs at least three bytes. The code byte is signed, so 0xFF becomes -1 and,
        // like any unmapped value, selects NOT_AVAILABLE.
        return TalkgroupId.findByCode(bytes[0]).getText(new byte[]{bytes[1], bytes[2]});
    }

    public static TalkgroupId findByCode(int code) {
        TalkgroupId state = codeToEnum.get(code);
        return (state != null) ? state : NOT_AVAILABLE;
    }
}
