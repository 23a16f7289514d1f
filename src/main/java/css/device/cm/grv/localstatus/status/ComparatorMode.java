/*
 * Maps the comparator mode codes 0x01 and 0x02 to constants, and findByCode returns null for any
 * other code.
 */
package css.device.cm.grv.localstatus.status;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum ComparatorMode {
	ANALOG(0x01),
	DIGITAL(0x02);

	private static final Map<Integer, ComparatorMode> codeToEnum;

	private int code;

	static {
		// Collectors.toMap throws on duplicate keys, so each new constant needs a distinct code.
		codeToEnum = Arrays.stream(values()).collect(Collectors.toMap(ComparatorMode::getCode, x -> x));
	}

	private ComparatorMode(int code) {
		this.code = code;
	}

	public Integer getCode() {
		return this.code;
	}

	public static ComparatorMode findByCode(int code) {
		return codeToEnum.get(code);
	}
}
