/*
 * Translates redundancy-state codes into display labels such as "Main/Active". findByCode
 * substitutes NOT_AVAILABLE for any code outside -1 to 4, so it never returns null.
 */
package css.device.cm.grv.localstatus.status;

import java.util.HashMap;
import java.util.Map;

public enum RedundancyState {
	NOT_AVAILABLE("N/A", -1), STANDALONE("Standalone", 0),
	MAIN_ACTIVE("Main/Active", 1), MAIN_INACTIVE("Main/Inactive", 2),
	ALTERNATE_ACTIVE("Alternate/Active", 3),
	ALTERNATE_INACTIVE("Alternate/Inactive", 4);

	private static final Map<Integer, RedundancyState> codeToEnum;

	private String value;
	private int code;

	static {
		codeToEnum = new HashMap<Integer, RedundancyState>();
		for (RedundancyState redundancyState : values()) {
			codeToEnum.put(redundancyState.code, redundancyState);
		}
	}

	private RedundancyState(String value, int code) {
		this.value = value;
		this.code = code;
	}

	@Override
	public String toString() {
		return this.value;
	}

	public static RedundancyState findByCode(int code) {
		RedundancyState result = codeToEnum.get(code);
		if (result != null) {
			return result;
		} else {
			// For example, code 5 gives NOT_AVAILABLE, whose toString is "N/A".
			return NOT_AVAILABLE;
		}
	}

}
