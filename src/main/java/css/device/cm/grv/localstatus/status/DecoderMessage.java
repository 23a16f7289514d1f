/*
 * Names the decoder message settings by code and display text, and fromString finds a constant by
 * its text case-insensitively, returning null when nothing matches.
 */
package css.device.cm.grv.localstatus.status;

import java.util.HashMap;
import java.util.Map;

public enum DecoderMessage {
	DISABLED("DISABLED", 0),
	TRC_DECODES("TRC decodes", 1);

	private static final Map<Integer, DecoderMessage> codeToEnum;
	private static final Map<String, DecoderMessage> stringToEnum;

	private String value;
	private int code;

	static {
		codeToEnum = new HashMap<Integer, DecoderMessage>();
		stringToEnum = new HashMap<String, DecoderMessage>();
		for (DecoderMessage elem : values()) {
			codeToEnum.put(elem.code, elem);
			// Keys are stored lower-cased, so fromString("trc DECODES") finds TRC_DECODES.
			stringToEnum.put(elem.value.toLowerCase(), elem);
		}
	}

	private DecoderMessage(String value, int code) {
		this.value = value;
		this.code = code;
	}

	@Override
	public String toString() {
		return this.value;
	}

	public static DecoderMessage fromString(String symbol) {
		// The symbol must not be null, because toLowerCase is called on it before the lookup.
		return stringToEnum.get(symbol.toLowerCase());
	}

	public int getCode() {
		return code;
	}
}
