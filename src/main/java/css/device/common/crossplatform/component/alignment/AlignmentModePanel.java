/*
 * Configures the generic mode panel for the alignment screen: the note shown for each device mode,
 * the full set of alignment operations, the stop key, the modes in which the tabs work and the
 * task that opens the session. The start task only logs a non-zero status, and there is no
 * additional task.
 */
package css.device.common.crossplatform.component.alignment;

import css.core.service.session.Operation;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentCommandConfiguration;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentOperation;
import css.device.common.crossplatform.component.mode.ModePanel;
import css.device.common.crossplatform.component.mode.fsp.DeviceMode;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Mode panel of the Alignment Screen: the alignment session with every alignment operation.
 */
public class AlignmentModePanel extends ModePanel {

    private static final long serialVersionUID = -2305361960335178064L;
    private static final CssLogger LOG = CssLogger.getCssLogger(AlignmentModePanel.class);

    private static final String SERVICEABLE_MODE_NOTE =
            "Note: When the alignment is completed, return the station to Normal Mode.";
    private static final String NOT_SERVICEABLE_MODE_NOTE =
            "Note: The station must be set to Service Mode to align the Reference Oscillator and to key up the Station.";

    @Override
    public String getDefaultModeNote() {
        // The default equals the non-serviceable note, so it matches getModeNote for any mode that
        // is not serviceable.
        return NOT_SERVICEABLE_MODE_NOTE;
    }

    @Override
    public String getModeNote(DeviceMode mode) {
        return mode.isServiceable() ? SERVICEABLE_MODE_NOTE : NOT_SERVICEABLE_MODE_NOTE;
    }

    @Override
    public Set<Operation> getOperations() {
        // A new mutable set is built on each call, holding every AlignmentOperation constant,
        // START_SESSION and STOP_SESSION included.
        return new HashSet<Operation>(EnumSet.allOf(AlignmentOperation.class));
    }

    @Override
    public Integer getStopSessionKey() {
        return AlignmentOperation.STOP_SESSION.getKey();
    }

    @Override
    public boolean isModeOperable(DeviceMode mode) {
        // Configuration, initialisation and unknown modes disable the tabs.
        return mode != DeviceMode.CONFIGURATION && mode != DeviceMode.INITIAILIZATION && mode != DeviceMode.NA;
    }

    /**
     * Starts the alignment session with protocol connection type 0 and transmission type 0.
     */
    @Override
    public Task getStartTask() {
        return Task.of((status, result) -> {
            // A failed start is only logged; no popup is shown and the result commands are
            // ignored.
            if (status != 0) {
                LOG.warn("Alignment Session Error " + status);
            }
        }, AlignmentOperation.START_SESSION.getKey(),
                AlignmentCommandConfiguration.PROTOCOL_CONNECTION_TYPE.generate(Byte.valueOf((byte) 0)),
                AlignmentCommandConfiguration.TRANSMISSION_TYPE.generate(Byte.valueOf((byte) 0)));
    }

    @Override
    public Task getAdditionalTask() {
        // Returns null: no task follows the start task.
        return null;
    }
}
