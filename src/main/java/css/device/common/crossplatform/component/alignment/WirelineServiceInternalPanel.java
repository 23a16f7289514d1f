package css.device.common.crossplatform.component.alignment;

import css.core.screens.component.ServicePanel;
import css.core.screens.component.StateResponder;

/**
 * One level section of the wireline alignment: a {@link WirelineSaveInternalPanel} loads the levels
 * into each of its internal panels, lets them persist after a save and forwards tab state changes
 * to them.
 *
 * @param <T> type of the data passed from the outer panel
 */
public abstract class WirelineServiceInternalPanel<T> extends ServicePanel implements StateResponder {

    private static final long serialVersionUID = -8425713064461203857L;

    /**
     * Instances are registered when added to a WirelineSaveInternalPanel through its add methods.
     * Only registered ones get level loads, save persistence and state changes.
     */
    public WirelineServiceInternalPanel() {
        super();
    }

    /**
     * Called after each load of the levels, whether or not it succeeded.
     */
    public abstract void initialize();

    /**
     * Shows this section's levels from the level array of the device.
     *
     * @param data all wireline levels (see the WIRELINE_ALIGNMENT_LEVELS layout)
     */
    public abstract void convertWirelineLevels(Byte[] data);

    /**
     * @param object data passed from the outer panel
     */
    public abstract void setValuePassedFromExternalPanel(T object);

    /**
     * Makes the shown levels the stored ones, after the device saved them.
     */
    public abstract void persistCurrentValues();
}
