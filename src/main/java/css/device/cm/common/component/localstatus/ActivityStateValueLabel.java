/*
 * Shows a repeater activity state as label text. The label starts at the NOT_AVAILABLE text, and
 * each real-time data object passed to decode replaces it with the state chosen by the first byte
 * of the REPEATER_ACTIVITY_STATE parameter.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.control.ServiceValueLabel;
import css.core.service.NotFoundException;
import css.core.util.CssLogger;
import css.device.cm.common.component.localstatus.state.ActivityState;
import css.device.cm.common.fsp.StatusCommand;

public class ActivityStateValueLabel extends ServiceValueLabel {

	private static final long serialVersionUID = -3410898390230026203L;
	private static final CssLogger LOG = CssLogger.getCssLogger(ActivityStateValueLabel.class);

	public ActivityStateValueLabel() {
		super(ActivityState.NOT_AVAILABLE.toString());
	}

	public ActivityStateValueLabel(final String tooltipCode) {
		super(ActivityState.NOT_AVAILABLE.toString(), tooltipCode);
	}

	@Override
	public void init() {
		// Resets to the same NOT_AVAILABLE text the constructors hand to the superclass.
		setValue(ActivityState.NOT_AVAILABLE.toString());
	}

	@Override
	public void decode(final FspRealTimeDataObject fdo) {
		try {
			final byte[] arr = fdo.getValue(StatusCommand.REPEATER_ACTIVITY_STATE.getName());
			// Only the first byte of the parameter value selects the state.
			final ActivityState state = ActivityState.findByCode(arr[0]);
			setValue(state.toString());
		} catch (final NotFoundException e) {
			LOG.debug("Could not find desired parameters in data: " + fdo.toString());
		}
	}

}
