/*
 * Ties each speaker source to the status operation that selects it and derives the numeric code
 * from that operation's sub-code. findByCode maps a reported code back to a source and defaults to
 * LINE_1 for unknown codes. fromString matches the display text case-insensitively and returns
 * null when nothing matches.
 */
package css.device.cm.grv.localstatus.status;

import css.core.service.session.Operation;
import css.device.cm.common.fsp.StatusOperation;

import java.util.HashMap;
import java.util.Map;

public enum SpeakerSource {
	LINE_1("Line 1 (WL1)", StatusOperation.SPEAKER_SOURCE_SET_LINE_1),
	LINE_2("Line 2 (WL2)", StatusOperation.SPEAKER_SOURCE_SET_LINE_2);

	private static final Map<Integer, SpeakerSource> codeToEnum;
	private static final Map<String, SpeakerSource> stringToEnum;

	private String value;
	private int code;
	private Operation operation;

	static {
		codeToEnum = new HashMap<>();
		stringToEnum = new HashMap<>();
		for (SpeakerSource elem : values()) {
			codeToEnum.put(elem.code, elem);
			stringToEnum.put(elem.value.toLowerCase(), elem);
		}
	}

	private SpeakerSource(String value, Operation oper) {
		this.value = value;
		// The sub-code is narrowed through byteValue, so a value outside the byte range wraps (200
		// would become -56), and findByCode must be given the narrowed value.
		this.code = oper.getSubCode().byteValue();
		this.operation = oper;
	}

	@Override
	public String toString() {
		return this.value;
	}

	public Operation getOperation() {
		return this.operation;
	}

	public static SpeakerSource findByCode(int code) {
		SpeakerSource result = codeToEnum.get(code);
		if (result != null) {
			return result;
		} else {
			// Unknown codes fall back to LINE_1 rather than null.
			return LINE_1;
		}
	}

	public static SpeakerSource fromString(String symbol) {
		return stringToEnum.get(symbol.toLowerCase());
	}

}
