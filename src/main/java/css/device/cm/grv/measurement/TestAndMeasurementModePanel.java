/*
 * Supplies the mode panel for test and measurement: the note for the current device mode, the
 * operations it handles, the modes that allow it, and the task that opens its session. The start
 * task sends the session-start key with protocol connection type and transmission type both set to
 * 0x00. Its callback only logs a warning on a nonzero result, and stopping uses the STOP_SESSION
 * key.
 */
package css.device.cm.grv.measurement;

import css.core.service.session.Command;
import css.core.service.session.Operation;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.device.cm.grv.fsp.CommonOperation;
import css.device.cm.grv.measurement.fsp.MeasurementCommandConfiguration;
import css.device.cm.grv.measurement.fsp.MeasurementOperation;
import css.device.common.crossplatform.component.mode.ModePanel;
import css.device.common.crossplatform.component.mode.fsp.DeviceMode;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test And Measurement Mode Panel.
 */
public class TestAndMeasurementModePanel extends ModePanel {

    private static final long serialVersionUID = 9067329729270471085L;
    private static final CssLogger LOG = CssLogger.getCssLogger(TestAndMeasurementModePanel.class);

    private static final String SERVICEABLE_MODE_NOTE = "Note: When service and measurements are completed, return the station to Normal Mode.";
    private static final String NOT_SERVICEABLE_MODE_NOTE = "Note: The station must be set to Service Mode to transmit ASTRO and Analog  Test patterns";

    /**
     * Not Serviceable mode note, always shown by {@link #getDefaultModeNote()}
     *
     * @return default note, the "set the station to Service Mode" note
     */
    @Override
    public String getDefaultModeNote() {
        return NOT_SERVICEABLE_MODE_NOTE;
    }

    @Override
    public String getModeNote(DeviceMode mode) {
        // Serviceable modes get the reminder to return to Normal Mode, and all other modes get the
        // same note as the default.
        return mode.isServiceable() ? SERVICEABLE_MODE_NOTE : NOT_SERVICEABLE_MODE_NOTE;
    }

    @Override
    public Set<Operation> getOperations() {
        // Every measurement operation is copied into a mutable set so that the comparator-mode
        // query from the common operations can be added alongside them.
        Set<Operation> operations = new HashSet<Operation>(EnumSet.allOf(MeasurementOperation.class));
        operations.add(CommonOperation.COMPARATOR_MODE_GET);
        return operations;
    }

    @Override
    public Integer getStopSessionKey() {
        return MeasurementOperation.STOP_SESSION.getKey();
    }

    @Override
    public boolean isModeOperable(DeviceMode mode) {
        // Only configuration, initialization and NA are excluded, and every other DeviceMode is
        // operable.
        return mode != DeviceMode.CONFIGURATION && mode != DeviceMode.INITIAILIZATION && mode != DeviceMode.NA;
    }

    @Override
    public Task getStartTask() {
        return Task.of((code, commands) -> {
            startSessionCallbackHandling(code, commands);
        }, MeasurementOperation.START_SESSION.getKey(),
                MeasurementCommandConfiguration.PROTOCOL_CONNECTION_TYPE.generate((byte)0x00),
                MeasurementCommandConfiguration.TRANSMISSION_TYPE.generate((byte)0x00));
    }

    private void startSessionCallbackHandling(int code, List<Command<?>> commands) {
    		// Any nonzero reply code counts as a session error; it is only logged, and the
    		// returned commands are not examined.
    		if(code != 0x00) {
    			LOG.warn("Real Time Status Session Error");
    		}
    }
    
    @Override
    public Task getAdditionalTask() {
        return null;
    }
}
