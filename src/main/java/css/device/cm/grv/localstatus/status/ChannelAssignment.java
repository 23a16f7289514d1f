/*
 * Maps numeric channel-assignment codes to display labels, with a nested table of TDMA
 * logical-channel states that only the TDMA voice constant consults. Callers look up a constant
 * with findByCode, which returns NOT_AVAILABLE for unknown codes, and then call getText with a
 * second code. Every constant except TDMA_VOICE_CHANNEL ignores that second code and returns its
 * own label.
 */
package css.device.cm.grv.localstatus.status;

import java.util.HashMap;
import java.util.Map;

public enum ChannelAssignment {
	NOT_AVAILABLE("N/A", -1) {
		@Override
		public String getText(int code) {
			return this.toString();
		}
	},
	IDLE("Idle", 0) {
		@Override
		public String getText(int code) {
			return this.toString();
		}
	},	
	CONTROL_CHANNEL("Control Channel assigned", 1) {
		@Override
		public String getText(int code) {
			return this.toString();
		}
	},
	FDMA_VOICE_CHANNEL("FDMA Voice Channel assigned", 2) {
		@Override
		public String getText(int code) {
			return this.toString();
		}
	},
	PDCH_CHANNEL("PDCH Channel assigned", 3) {
		@Override
		public String getText(int code) {
			return this.toString();
		}
	},
	TDMA_VOICE_CHANNEL("TDMA Voice Channel assigned", 4) {
		@Override
		public String getText(int code) {
			// Here the code is the TDMA substate: code 1 yields "TDMA Voice Channel assigned
			// Logical channel 0: Voice / Logical channel 1: Idle", while code 7 finds no state.
			TDMAState state = TDMAState.findByCode(code);
			if (state != null) {
				return this.toString() + " " + state.toString();
			}
			// An unknown substate produces "N/A" instead of a partial TDMA text.
			return NOT_AVAILABLE.getText(code);
		}
	};

	private String name;
	private int code;
	
	private enum TDMAState {
		STATE_0("Logical channel 0: Idle    / Logical channel 1: Idle",0), 
		STATE_1("Logical channel 0: Voice / Logical channel 1: Idle",1),
	    STATE_2("Logical channel 0: Idle    / Logical channel 1: Voice",2),
	    STATE_3("Logical channel 0: Voice / Logical channel 1: Voice",3);

		private static final Map<Integer, TDMAState> codeToEnum;
		
		private String value;
		private int code;

		static {
			codeToEnum = new HashMap<Integer, TDMAState>();
			for (TDMAState elem : values()) {
				codeToEnum.put(elem.code, elem);
			}
		}
		
		private TDMAState(String value, int code) {
			this.value = value;
			this.code = code;
		}
		
		@Override
		public String toString() {
			return this.value;
		}
		
		public static TDMAState findByCode(int code) {
			return codeToEnum.get(code);
		}
		
	}
		
	private static final Map<Integer, ChannelAssignment> codeToEnum;
	
	static {
		// This runs after all constants exist, and their codes are distinct, so each one gets its
		// own entry; NOT_AVAILABLE is reachable both through -1 and as the fallback.
		codeToEnum = new HashMap<Integer, ChannelAssignment>();
		for (ChannelAssignment elem : values()) {
			codeToEnum.put(elem.code, elem);
		}
	}

	private ChannelAssignment(String name, int code) {
		this.name = name;
		this.code = code;
	}
	
	public abstract String getText(int code);
	
	@Override
	public String toString() {
		return name;
	}
	
	public static ChannelAssignment findByCode(int code) {
		ChannelAssignment result = codeToEnum.get(code);
        if (result != null) {
            return result;
        } else {
        	return NOT_AVAILABLE;
        }
	}
	
		
}
