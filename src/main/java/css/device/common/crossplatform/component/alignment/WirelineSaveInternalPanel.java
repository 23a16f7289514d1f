package css.device.common.crossplatform.component.alignment;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.core.screens.component.StateChangeListener;
import css.core.screens.component.StateResponder;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentCommandConfiguration;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentOperation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class contains the standard code for the WirelineService panel
 * hierarchy.
 */
public abstract class WirelineSaveInternalPanel<T> extends ServicePanel implements StateResponder {

    private static final long serialVersionUID = -3919606113732834293L;
    private static final CssLogger LOG = CssLogger.getCssLogger(WirelineSaveInternalPanel.class);

    // Data Members (collections, arrays, etc.).
    private List<WirelineServiceInternalPanel<T>> internalPanels = new ArrayList<>();

    // Declaration of Data Components.
    private JButton saveButton;

    // Declaration of Panel Components.
    private Component savePanel;

    // Declaration of Component items.
    private Component leftLimiter = Box.createRigidArea(new Dimension(10, 1));
    private Component centerLimiter = Box.createRigidArea(new Dimension(610, 1));
    private Component rightLimiter = Box.createRigidArea(new Dimension(10, 1));

    // Row of the last added component.
    private int lastPosition = -1;

    // Declaration of Static Code items.
    private static final String SAVE_BUTTON_LABEL = "Save";
    private static final String SAVE_BUTTON_TOOLTIP = "This button will save the current Wireline Levels to the device.";

    private static final String SAVE_BUTTON_MESSAGE = "Click the save button to save the set Wireline Levels.";
    private static final String UNABLE_TO_SAVE_WIRELINE_LEVELS_ERROR = "Unable to save Wireline Levels.";
    private static final String UNABLE_GET_WIRELINE_LEVELS_ERROR = "Unable to get Wireline Levels from the device.";

    /**
     * Constructor. Builds the save panel, adds it with the limiters and
     * registers the controllers.
     */
    public WirelineSaveInternalPanel() {
        // Calls super because this class ignores setLayout.
        super.setLayout(new GridBagLayout());

        // Create the save panel.
        savePanel = createSavePanel();

        // Add the panels/limiters to the display.
        addComponent(savePanel, lastPosition + 1);
        // Rows start at lastPosition -1, so the save panel is row 0 and the limiters row 1.
        addLimiters(lastPosition + 2);

        addControllers();
    }

    /**
     * Adds the component to the panel at the specified index.
     *
     * @param component the component to add to the panel
     * @param index     the index at which to add the component
     */
    private void addComponent(Component component, int index) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Only row 0 gets the larger top inset of 20.
        constraints.insets = (index == 0) ? new Insets(20, 5, 2, 5) : new Insets(2, 5, 2, 5);
        constraints.gridx = 1;
        constraints.gridy = index;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;

        // Calls super.addImpl directly to skip this class's reordering in addImpl.
        super.addImpl(component, constraints, -1);
    }

    /**
     * Adds the limiters to the panel at the specified index.
     *
     * @param index the index at which to add the limiters
     */
    private void addLimiters(int index) {
        GridBagConstraints restrictions = new GridBagConstraints();
        // The 20 bottom inset separates the limiters from the panel edge.
        restrictions.insets = new Insets(2, 5, 20, 5);
        restrictions.fill = GridBagConstraints.BOTH;
        restrictions.anchor = GridBagConstraints.SOUTH;
        restrictions.gridwidth = 1;
        // Side limiters take all spare width and the center one has weight 0, keeping the content
        // 610 wide and centred.
        restrictions.weightx = 1.0;
        restrictions.weighty = 1.0;
        restrictions.gridy = index;

        restrictions.gridx = 0;
        super.addImpl(leftLimiter, restrictions, -1);

        restrictions.weightx = 0.0;
        restrictions.gridx = 1;
        super.addImpl(centerLimiter, restrictions, -1);

        restrictions.weightx = 1.0;
        restrictions.gridx = 2;
        super.addImpl(rightLimiter, restrictions, -1);
    }

    /**
     * Adds the specified component to the panel at the specified index.
     *
     * @param component the component to add to the panel
     * @param index     the index at which to add component
     */
    @Override
    protected void addImpl(Component component, Object constraints, int index) {
        // Accepts -1 (append) or a row no greater than lastPosition; -1 also passes when index is
        // greater than lastPosition.
        if (index > lastPosition || (index < 0 && index != -1)) {
            throw new IllegalArgumentException("illegal component position");
        }

        // Detaches the save panel and limiters first, so the rows they held can be reused by added
        // components.
        List<Component> moveComponents = removeComponents(index);

        // The new component goes in the next free row (row index when inserting), then the
        // collected components follow it in their previous order.
        addComponent(component, ++lastPosition);
        for (Component moveComponent : moveComponents) {
            addComponent(moveComponent, ++lastPosition);
        }

        //re-add the save panel
        addComponent(savePanel, lastPosition + 1);

        //now the limiters
        addLimiters(lastPosition + 2);

        // Only internal panels take part in loading, saving and state changes.
        if (component instanceof WirelineServiceInternalPanel) {
            internalPanels.add((WirelineServiceInternalPanel) component);
        }
    }

    /**
     * Removes the save panel and the limiters from the panel and collects the
     * components from the specified index onward.
     *
     * @param index the index at which to start collecting components
     *
     * @return a list of components which have to be moved
     */
    private List<Component> removeComponents(int index) {
        // These four components must already be children; getComponentZOrder would give -1
        // otherwise and remove would fail.
        super.remove(this.getComponentZOrder(savePanel));
        super.remove(this.getComponentZOrder(leftLimiter));
        super.remove(this.getComponentZOrder(centerLimiter));
        super.remove(this.getComponentZOrder(rightLimiter));

        List<Component> removedComponents = new ArrayList<>();

        // For append (-1) or an empty panel no components are collected.
        if (index <= lastPosition && (lastPosition != -1 && index != -1)) {
            int start = index;
            for (int items = index; items <= lastPosition; items++) {
                // Reads by child index, which follows the order children were added, not the grid
                // row.
                Component component = this.getComponent(start++);
                removedComponents.add(component);
            }
            // Detached here, so re-adding them does not go through remove(int) below, and their
            // rows are free again from index on.
            for (Component component : removedComponents) {
                super.remove(this.getComponentZOrder(component));
            }
            lastPosition = index - 1;
        }
        return removedComponents;
    }

    /**
     * Removes the component from the panel at the specified index.
     *
     * @param index the index of the component to remove.
     */
    public void remove(int index) {
        Component component = this.getComponent(index);
        if (component instanceof WirelineServiceInternalPanel) {
            internalPanels.remove(component);
        }
        // The row count goes down by one, and the later components, the save panel and the
        // limiters move up one row.
        lastPosition--;
        super.remove(index);
        GridBagLayout layout = (GridBagLayout) super.getLayout();
        for (int i = index; i < getComponentCount(); i++) {
            GridBagConstraints constraints = layout.getConstraints(getComponent(i));
            constraints.gridy--;
            layout.setConstraints(getComponent(i), constraints);
        }
    }

    /**
     * Removes all components from the panel.
     */
    public void removeAll() {
        // The save panel and limiters are put back, so a later addImpl finds them.
        internalPanels.clear();
        lastPosition = -1;
        super.removeAll();
        addComponent(savePanel, lastPosition + 1);
        addLimiters(lastPosition + 2);
    }

    /**
     * Ignored, since multiple layouts cannot be applied to this panel.
     */
    @Override
    public void setLayout(LayoutManager manager) {
    }

    /**
     * Returns a new GridBagLayout. Do not use this directly, use addImpl
     * to add objects to the panel.
     */
    @Override
    public LayoutManager getLayout() {
        // Returns a new instance each call, not the layout in use.
        return new GridBagLayout();
    }

    /**
     * Creates the save panel which will contain the save JButton.
     *
     * @return the panel, containing the JButton
     */
    private Component createSavePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(6, 5, 5, 5);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;

        saveButton = (JButton) new ComponentWrapper(this, new JButton(SAVE_BUTTON_LABEL))
                .setToolTipCode(SAVE_BUTTON_TOOLTIP)
                .build();
        // Clears any mnemonic on the save button.
        saveButton.setMnemonic(KeyEvent.VK_UNDEFINED);
        panel.add(saveButton, constraints);

        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.anchor = GridBagConstraints.SOUTH;

        constraints.gridy = 1;

        constraints.gridx = 0;
        // The 180/100/180 spacers fix the width of the three columns so the button stays centred.
        panel.add(Box.createRigidArea(new Dimension(180, 1)), constraints);

        constraints.gridx = 1;
        panel.add(Box.createRigidArea(new Dimension(100, 1)), constraints);

        constraints.gridx = 2;
        panel.add(Box.createRigidArea(new Dimension(180, 1)), constraints);

        return panel;
    }

    /**
     * Adds the action listener that saves the wireline levels.
     */
    private void addControllers() {
        saveButton.addActionListener(action -> {
            // Internal panels persist their values only after the device reports success (status
            // 0).
            getSession().send(Task.of((status, results) -> {
                if (status != 0) {
                    LOG.warn("Cannot get Wireline Levels.");
                    new ErrorPopup().display(UNABLE_TO_SAVE_WIRELINE_LEVELS_ERROR);
                } else {
                    for (WirelineServiceInternalPanel panel : internalPanels) {
                        panel.persistCurrentValues();
                    }
                }
            }, AlignmentOperation.WIRELINE_ALIGNMENT_LEVELS_SAVE_SET.getKey()));
        });
    }

    /**
     * Sets all of the panels to their initial values.
     */
    public void init() {
        //send fsp command to get all wireline levels
        getSession().send(getWirelineTask());

        //send a fsp command to communicate the current panel being viewed (only if showing)
        if (this.isShowing()) {
            // The alignment type is sent only when visible; otherwise it is sent when the panel
            // becomes selected.
            getSession().send(getWirelineAlignmentTypeSendTask());
        }
    }

    /**
     * Creates the task that fetches the wireline levels and passes them to the
     * WirelineInternalPanels.
     *
     * @return the task containing the correct fsp datas for the
     * WirelineInternalPanels
     */
    private Task getWirelineTask() {
        // The panels are initialised whether or not the fetch succeeded.
        return Task.of((status, results) -> {
            if (status != 0) {
                LOG.warn("Cannot get Wireline Levels.");
                new ErrorPopup().display(UNABLE_GET_WIRELINE_LEVELS_ERROR);
            } else {
                // Every internal panel receives the same level array from the one response.
                internalPanels.forEach(
                        panel -> panel.convertWirelineLevels(
                                AlignmentCommandConfiguration.WIRELINE_ALIGNMENT_LEVELS.findValue(results)));
            }

            // initialize the panels
            internalPanels.forEach(WirelineServiceInternalPanel::initialize);
        }, AlignmentOperation.WIRELINE_ALIGNMENT_LEVELS_GET.getKey(),
                
                AlignmentCommandConfiguration.WIRELINE_ALIGNMENT_LEVELS.generate(null));
    }

    /**
     * Passes any data from this panel to the wireline alignment internal panels.
     *
     * @param data object passed to be interpreted by the internal panels.
     */
    public void passDataToInternalPanels(T data) {
        for (WirelineServiceInternalPanel<T> panel : internalPanels) {
            panel.setValuePassedFromExternalPanel(data);
        }
    }

    /**
     * Method to notify the internal panels that the panel state has changed.
     */
    @Override
    public StateChangeListener getStateChangeListener() {
        return (state) -> {
            if (state == StateChangeListener.State.SELECTED) {
                // The alignment type is resent each time the panel is selected, before the
                // internal panels are notified.
                getSession().send(getWirelineAlignmentTypeSendTask());
            }

            // Every state change is forwarded to every internal panel, not only SELECTED.
            for (WirelineServiceInternalPanel<T> panel : internalPanels) {
                panel.getStateChangeListener().stateChanged(state);
            }
        };
    }

    /**
     * Task to send the wireline alignment type to the device.
     */
    private Task getWirelineAlignmentTypeSendTask() {
        return Task.of((status, results) -> {
            if (status != 0) {
                // Failure is only logged; no popup is shown.
                LOG.error("Cannot send wireline alignment type command.");
            }
        }, AlignmentOperation.WIRELINE_ALIGNMENT_TYPE_SET.getKey());
    }

    /**
     * Returns the collection of status bar components associated to this panel.
     */
    public Set<StatusBarComponent> getStatusBarComponents() {
        // Holds one entry for the save button on each call.
        Set<StatusBarComponent> statusBarComponents = new HashSet<>();

        //Add status bar component for save button on the panel.
        statusBarComponents.add(new StatusBarComponent(this, saveButton, SAVE_BUTTON_MESSAGE));

        return statusBarComponents;
    }

    /**
     * Enables all controllers on the panel
     *
     * @param value true to enable controllers, false to disable
     */
    protected void setComponentsEnabled(boolean value) {
        // Only the save button is affected here.
        saveButton.setEnabled(value);
    }

	public void decode(FspRealTimeDataObject data) {
	}
}
