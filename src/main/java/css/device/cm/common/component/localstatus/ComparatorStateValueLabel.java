/*
 * Shows a comparator state as label text. The label starts at the NOT_AVAILABLE text, and each
 * real-time data object passed to decode replaces it with the state chosen by the first byte of
 * the V52_AND_1031HZ_PATTERN_TRANSMISSION parameter.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceValueLabel;
import css.core.service.NotFoundException;
import css.core.util.CssLogger;
import css.device.cm.common.component.localstatus.state.ComparatorState;
import css.device.cm.common.fsp.StatusCommand;

public class ComparatorStateValueLabel extends ServiceValueLabel {

	private static final long serialVersionUID = 3473547894415191039L;
	private static final CssLogger LOG = CssLogger.getCssLogger(ComparatorStateValueLabel.class);

	public ComparatorStateValueLabel() {
		super(ComparatorState.NOT_AVAILABLE.toString());
	}

	public ComparatorStateValueLabel(final String tooltipCode) {
		super(ComparatorState.NOT_AVAILABLE.toString(), tooltipCode);
	}

	@Override
	public void init() {
		// Resets to the same NOT_AVAILABLE text the constructors hand to the superclass.
		setValue(ComparatorState.NOT_AVAILABLE.toString());
	}

	@Override
	public void decode(final FspRealTimeDataObject fdo) {
		try {
			final byte[] arr = fdo
					.getValue(StatusCommand.V52_AND_1031HZ_PATTERN_TRANSMISSION.getName());
			// Only the first byte of the parameter value selects the state.
			final ComparatorState state = ComparatorState.findByCode(arr[0]);
			setValue(state.toString());
		} catch (final NotFoundException e) {
			LOG.debug("Could not find desired parameters in data: " + fdo.toString());
		}
	}

}
