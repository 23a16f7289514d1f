/*
 * Defines each column of the subsite status table as an enum constant. Each constant carries its
 * header name, its default cell value, and flags for editing, resizing and voting. The shared
 * methods give the default behaviour, and constant bodies override it. SUBSITE_ID numbers rows,
 * and LINK_DELAY pushes values into linked configuration fields. The two vote columns decide for
 * each row whether editing is allowed by reading other cells through the StatusTableModel. The
 * background colour comes from the row's STATE cell, parsed back into a SubsiteState.
 */
package css.device.cm.common.component.localstatus.table;

import css.core.util.CSSUtilities;
import css.core.util.CssLogger;
import css.device.cm.common.component.localstatus.state.SubsiteState;
import css.device.cm.screens.localstatustable.StatusTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pnm.config.configwindow.XField;

public enum Column implements ColumnModel {
    SUBSITE_ID("Subsite ID", "", false, false, false) {
        public Object getDefaultValue(int row) {
            // Rows are 0-based, so row 0 shows subsite 1.
            return row + 1;
        }
    },
    /**
     * LINK_DELAY's cache and field list live in the single enum constant, so every table using
     * this column shares them.
     */
    ALIAS("Alias", "", false, true, false), STATE("State", "", false, true, false), LINK_DELAY("IP Link Delay", "",
            false, false, false) {
        private final CssLogger LOG = CssLogger.getCssLogger(Column.class);
        private List<XField> configurationFields = new ArrayList<>();
        private Map<Integer, Object> lastValuesMap = new HashMap<>();

        public ColumnModel linkWithConfigurationFields(List<XField> fields) {
            this.configurationFields.clear();
            // Clearing the cache makes the next update for each row write through, even if its
            // value is unchanged.
            this.lastValuesMap.clear();
            this.configurationFields.addAll(fields);
            return this;
        };

        @Override
        public void updateConfigurationValue(int row, Object value) {
            Object lastValue = this.lastValuesMap.get(row);
            // Only a changed value reaches the field, and it must be an Integer because of the
            // cast below.
            if (lastValue == null || !lastValue.equals(value)) {
                // The value is cached before the write, so it counts as stored even when the row
                // has no linked field.
                this.lastValuesMap.put(row, value);
                loadDelayField(row).setCurrentValue((Integer) value);
            } // ...otherwise configuration already contains given value
        }

        private Field loadDelayField(int row) {
            // The row indexes the linked list directly. A row past its end logs an error and
            // returns a Field with no base, whose write does nothing.
            if (row < this.configurationFields.size()) {
                return new Field(this.configurationFields.get(row));
            } else {
                LOG.error(String.format("Given row %d exceeds linked configuration fields list", row));
                return new Field(null);
            }
        }
    },
    DISABLE_VOTE("Disable Vote", Boolean.FALSE, true, false, true) {
        private EnumSet<SubsiteState> notEditableStates = EnumSet.of(SubsiteState.NOT_AVAILABLE, SubsiteState.EMPTY);

        // fromString gives null for an unknown label, and EnumSet.contains(null) is false, so such
        // rows go on to the FORCE_VOTE check; equals is called on that cell, so it is expected to
        // hold a Boolean.
        @Override
        public boolean isRowActive(final StatusTableModel model, int row) {
            // below states do not support voting
            if (notEditableStates.contains(SubsiteState.fromString(
                    model.getValueAt(row, model.getColumnIndex(Column.STATE))))) {
                return false;
            } else {
                // Column.DISABLE_VOTE may not be active if column.FORCE_VOTE is active
                if (model.getValueAt(row, model.getColumnIndex(Column.FORCE_VOTE))
                        .equals(Boolean.TRUE)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    },
    VOTED_SUBSITE("Voted Subsite", "", false, false, false),
    SIGNAL_QUALITY("Signal Quality", "", false, false, false),
    FORCE_VOTE("Force Vote", Boolean.FALSE, true, false, true) {
        // FORCE_VOTE is refused in more states than DISABLE_VOTE: the disabled state and both
        // failed states as well.
        private EnumSet<SubsiteState> notEditableStates = EnumSet.of(
                SubsiteState.NOT_AVAILABLE,
                SubsiteState.DISABLED,
                SubsiteState.FAILED,
                SubsiteState.ANALOG_LINK_FAILED,
                SubsiteState.EMPTY);

        @Override
        public boolean isRowActive(final StatusTableModel model, int row) {
            // below states do not support voting
            if (notEditableStates.contains(SubsiteState.fromString(
                    model.getValueAt(row, model.getColumnIndex(Column.STATE))))) {
                return false;
            } else if (model.getValueAt(row, model.getColumnIndex(Column.DISABLE_VOTE))
                    .equals(Boolean.TRUE)) {
                // Column.FORCE_VOTE may not be active if column.DISABLED_VOTE is active
                return false;
            } else {
                // only one subsite can have FORCE_VOTE active
                for (int i = 0, limit = model.getRowCount(); i < limit; i++) {
                    // The row's own TRUE is skipped. With row 1 forced among rows 0 to 2, rows 0
                    // and 2 become inactive, while row 1 stays active and can be cleared.
                    if (model.getValueAt(i, model.getColumnIndex(this))
                            .equals(Boolean.TRUE) &&
                            i != row) {
                        return false;
                    }
                }
                return true;
            }
        }
    };

    private String name;
    private Object defaultValue;
    private boolean isEnabled;
    private boolean isVoted;
    private boolean isResizable;
    /**
     * Rows in these states are painted gray, rows in failedStatesSet red, and all others keep the
     * colour passed in.
     */
    private static final EnumSet<SubsiteState> disabledStates = EnumSet.of(SubsiteState.NOT_AVAILABLE,
            SubsiteState.DISABLED, SubsiteState.EMPTY);
    private static final Set<SubsiteState> failedStatesSet = EnumSet.of(SubsiteState.FAILED,
            SubsiteState.ANALOG_LINK_FAILED);

    private Column(String name, Object defaultValue, boolean isEnabled, boolean isResizable, boolean isVoted) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.isEnabled = isEnabled;
        this.isResizable = isResizable;
        this.isVoted = isVoted;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getDefaultValue(int row) {
        return defaultValue;
    }

    @Override
    public Class<?> getColumnClass() {
        // The class comes from the constructor default, so SUBSITE_ID reports String although its
        // getDefaultValue returns an Integer; the vote columns report Boolean.
        return defaultValue.getClass();
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean isRowActive(final StatusTableModel model, int row) {
        // Columns without an override are active on every row exactly when the column is enabled.
        return isEnabled;
    }

    @Override
    public Color getBackgroundColor(StatusTableModel model, int row, Color color) {
        SubsiteState state = SubsiteState.fromString(
                model.getValueAt(row, model.getColumnIndex(Column.STATE)));
        if (disabledStates.contains(state)) {
            return Color.gray;
        } else if (failedStatesSet.contains(state)) {
            return Color.red;
        }
        return color;
    }

    @Override
    public boolean isResizable() {
        return isResizable;
    }

    @Override
    public boolean isVoted() {
        return this.isVoted;
    }

    /**
     * Does nothing for every column except LINK_DELAY, as does linkWithConfigurationFields below.
     */
    @Override
    public void updateConfigurationValue(int row, Object value) {
    }

    @Override
    public ColumnModel linkWithConfigurationFields(List<XField> fields) {
        return this;
    }

    private static class Field {
        private XField base;

        Field(XField base) {
            this.base = base;
        }

        void setCurrentValue(int value) {
            // A Field with no base ignores writes; otherwise the int is stored as its decimal
            // string.
            if (this.base != null) {
                CSSUtilities.setFieldCurrentValue(this.base, String.valueOf(value));
            }
        }
    }
}
