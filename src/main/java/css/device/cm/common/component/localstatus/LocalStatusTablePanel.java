/*
 * Shows a subsite summary above a table of per-subsite values, and keeps both current as real-time
 * frames arrive. Each frame goes to a decoder chosen by the injected strategy. That decoder calls
 * back into the public setters here, which update sorted sets of subsite numbers and the vote
 * summary. Summary labels are rewritten only when one of those sets actually changes. init puts
 * every label back to its default text, restores the construction-time table model and discards
 * all accumulated state, so a session starts from empty.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.device.cm.common.component.localstatus.state.SubsiteState;
import css.device.cm.common.component.localstatus.state.SubsiteVoteState;
import css.device.cm.common.component.localstatus.state.SubsiteVoteState.Group;
import css.device.cm.common.component.localstatus.table.ColumnModel;
import css.device.cm.common.component.localstatus.table.SubsiteStateTable;
import css.device.cm.common.component.localstatus.table.SubsiteTableModel;
import css.device.cm.common.fsp.RealTimeDataDecodingStrategy;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class LocalStatusTablePanel extends ServicePanel {

    private static final long serialVersionUID = 8783484938088339714L;
    /**
     * Text shown for any empty list or missing vote, and after init; ZERO is the matching start
     * value for the count labels.
     */
    private static final String NOT_AVAILABLE = "N/A";
    private static final String ZERO = "0";

    /**
     * Model passed to the constructor; setTableModel can swap it out, and init restores it.
     */
    private SubsiteTableModel defaultModel;

    /**
     * Picks a decoder for each incoming frame; the decoder writes its results back through this
     * panel's setters.
     */
    private RealTimeDataDecodingStrategy<LocalStatusTablePanel> decodingStrategy;
    private static final String SUBSITES_SUMMARY_LABEL_CODE = "Subsites Summary";

    private JLabel votedSubsiteValue;
    private JLabel forceVotedSubsiteValue;

    private JLabel activeSubsitesTotal;
    private JLabel activeSubsitesValue;

    private JLabel failedSubsitesTotal;
    private JLabel failedSubsitesValue;

    private JLabel voteDisabledSubsitesTotal;
    private JLabel voteDisabledSubsitesValue;

    private static final String VOTED_SUBSITE_LABEL_CODE = "Voted Subsite";
    private static final String FORCE_VOTED_SUBSITE_LABEL_CODE = "Force Voted Subsite";

    private static final String ACTIVE_SUBSITES_LABEL_CODE = " Active Subsites";
    private static final String FAILED_SUBSITES_LABEL_CODE = " Failed Subsites";
    private static final String VOTE_DISABLED_SUBSITES_LABEL_CODE = " Vote Disabled Subsites";

    private SubsiteStateTable table;

    /**
     * The four sets are TreeSets, so subsite numbers iterate in ascending order: lists print
     * sorted, and the first element is the lowest subsite. init replaces all four with new empty
     * sets.
     */
    private Set<Integer> forceVotedSubsiteSet = new TreeSet<>();

    private Set<Integer> activeSubsitesSet = new TreeSet<>();

    private Set<Integer> failedSubsitesSet = new TreeSet<>();

    private Set<Integer> voteDisabledSubsitesSet = new TreeSet<>();

    /**
     * Tracks which subsite holds each vote state; its toString is the text of the voted-subsite
     * label.
     */
    private SummarySubsiteVoteState votedSubsite = new SummarySubsiteVoteState();

    /**
     * Both arguments are checked for null before anything is built; the summary panel goes in row
     * 0 and the scrolling table in row 1.
     */
    public LocalStatusTablePanel(SubsiteTableModel model, RealTimeDataDecodingStrategy<LocalStatusTablePanel> strategy) {
        Objects.requireNonNull(model);
        Objects.requireNonNull(strategy);
        this.defaultModel = model;
        this.decodingStrategy = strategy;
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        // weighty 0 keeps the summary at its preferred height when the panel is resized.
        this.add(createSummaryPanel(), c);

        c.gridy = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 0, 5, 0);
        // weighty 1 with fill BOTH gives all spare space to the table; the 10-pixel top inset
        // separates it from the summary.
        this.add(createTablePanel(), c);

    }

    /**
     * Creates the table from defaultModel only if none exists yet; during construction
     * createTablePanel has already assigned it.
     */
    private SubsiteStateTable getTable() {
        if (table == null) {
            table = new SubsiteStateTable(defaultModel);
        }
        return table;
    }

    /**
     * Replaces the model of the existing table; init later puts defaultModel back.
     */
    protected void setTableModel(SubsiteTableModel model) {
        SubsiteStateTable t = getTable();
        t.setModel(model);
        t.repaint();
    }

    /**
     * Mouse listeners registered on this panel go to the table, so clients receive clicks on table
     * rows rather than on the surrounding panel.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        getTable().addMouseListener(l);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener l) {
        getTable().removeMouseListener(l);
    }

    @Override
    public synchronized MouseListener[] getMouseListeners() {
        return getTable().getMouseListeners();
    }

    /**
     * Writes a value into the cell for column m at rowIndex through the table, then repaints so
     * the change shows at once.
     */
    public <E> void setSubsiteValue(ColumnModel m, E value, int rowIndex) {
        SubsiteStateTable t = getTable();
        t.setValue(m, value, rowIndex);
        t.repaint();
    }

    /**
     * Reads the row count from whichever model the table currently holds, so it follows
     * setTableModel.
     */
    public int getSubsiteCount() {
        return getTable().getModel().getRowCount();
    }

    private JPanel createSummaryPanel() {

        // The value labels get a lowered bevel drawn with brightened and darkened shades of this
        // panel's background, plus 1–3 pixels of padding inside it.
        Border brdr = BorderFactory.createEmptyBorder(1, 3, 1, 2);
        CompoundBorder cmpdr = BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(
                        BevelBorder.LOWERED, this.getBackground().brighter(), this.getBackground().darker()),
                brdr);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(3, 5, 3, 5);
        c.weightx = 0;
        c.weighty = 0;

        JPanel statePanel = new JPanel(new GridBagLayout());
        statePanel.setBorder(BorderFactory.createTitledBorder(SUBSITES_SUMMARY_LABEL_CODE));

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        statePanel.add(new ComponentWrapper(this, new JLabel(VOTED_SUBSITE_LABEL_CODE)).build(), c);

        c.gridx = 1;
        // The built component is kept as a JLabel so that its text can be set later.
        votedSubsiteValue = (JLabel) new ComponentWrapper(this, new JLabel(NOT_AVAILABLE)).setBorder(cmpdr).build();
        statePanel.add(votedSubsiteValue, c);

        c.gridx = 2;
        statePanel.add(new ComponentWrapper(this, new JLabel(FORCE_VOTED_SUBSITE_LABEL_CODE)).build(), c);

        c.gridx = 3;
        forceVotedSubsiteValue = (JLabel) new ComponentWrapper(this, new JLabel(NOT_AVAILABLE)).setBorder(cmpdr).build();
        statePanel.add(forceVotedSubsiteValue, c);

        c.gridx = 0;
        c.gridy = 1;
        // The count label and its caption sit side by side with no gaps; the caption constants
        // start with a space, so the row reads for example "3 Active Subsites".
        JPanel active = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        activeSubsitesTotal = new JLabel(ZERO);
        active.add(activeSubsitesTotal);
        active.add(new ComponentWrapper(this, new JLabel(ACTIVE_SUBSITES_LABEL_CODE)).build());
        statePanel.add(active, c);

        c.gridx = 1;
        // The list value spans columns 1 to 3, under both the voted and the force-voted columns of
        // row 0.
        c.gridwidth = 3;
        activeSubsitesValue = (JLabel) new ComponentWrapper(this, new JLabel(NOT_AVAILABLE)).setBorder(cmpdr).build();
        statePanel.add(activeSubsitesValue, c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        JPanel failed = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        failedSubsitesTotal = new JLabel(ZERO);
        failed.add(failedSubsitesTotal);
        failed.add(new ComponentWrapper(this, new JLabel(FAILED_SUBSITES_LABEL_CODE)).build());
        statePanel.add(failed, c);

        c.gridx = 1;
        c.gridwidth = 3;
        failedSubsitesValue = (JLabel) new ComponentWrapper(this, new JLabel(NOT_AVAILABLE)).setBorder(cmpdr).build();
        statePanel.add(failedSubsitesValue, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;

        JPanel voteDisabled = new JPanel();
        voteDisabled.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        voteDisabledSubsitesTotal = new JLabel(ZERO);
        voteDisabled.add(voteDisabledSubsitesTotal);
        voteDisabled.add(new ComponentWrapper(this, new JLabel(VOTE_DISABLED_SUBSITES_LABEL_CODE)).build());
        statePanel.add(voteDisabled, c);

        c.gridx = 1;
        c.gridwidth = 3;
        voteDisabledSubsitesValue = (JLabel) new ComponentWrapper(this, new JLabel(NOT_AVAILABLE)).setBorder(cmpdr).build();
        statePanel.add(voteDisabledSubsitesValue, c);

        c.gridy = 4;
        c.gridwidth = 1;
        c.gridx = 0;
        // Invisible one-pixel-high struts set minimum widths of 150, 170, 150 and 170 pixels for
        // columns 0 to 3, so the columns don't shrink to fit short texts.
        statePanel.add(Box.createRigidArea(new Dimension(150, 1)), c);
        c.gridx = 1;
        statePanel.add(Box.createRigidArea(new Dimension(170, 1)), c);
        c.gridx = 2;
        statePanel.add(Box.createRigidArea(new Dimension(150, 1)), c);
        c.gridx = 3;
        statePanel.add(Box.createRigidArea(new Dimension(170, 1)), c);

        c.gridx = 4;
        c.weightx = 1;
        // Only column 4 has weightx 1, so it takes all extra width and keeps the summary columns
        // packed to the left.
        statePanel.add(Box.createRigidArea(new Dimension(1, 1)), c);

        return statePanel;
    }

    private JComponent createTablePanel() {
        JScrollPane p = new JScrollPane();
        // Assigns the field directly, so getTable returns this same table from now on.
        table = new SubsiteStateTable(defaultModel);
        p.setViewportView(table);
        // Sizes the scroll pane to the viewport size the table reports as preferred.
        p.setPreferredSize(table.getPreferredScrollableViewportSize());
        return p;
    }

    @Override
    public void init() {
        // Resets the labels to the same texts they had when the summary was built.
        votedSubsiteValue.setText(NOT_AVAILABLE);
        forceVotedSubsiteValue.setText(NOT_AVAILABLE);
        activeSubsitesValue.setText(NOT_AVAILABLE);
        activeSubsitesTotal.setText(ZERO);
        failedSubsitesValue.setText(NOT_AVAILABLE);
        failedSubsitesTotal.setText(ZERO);
        voteDisabledSubsitesValue.setText(NOT_AVAILABLE);
        voteDisabledSubsitesTotal.setText(ZERO);
        table.setModel(defaultModel);

        // New empty sets and a new vote summary discard every subsite recorded before the reset.
        forceVotedSubsiteSet = new TreeSet<>();
        activeSubsitesSet = new TreeSet<>();
        failedSubsitesSet = new TreeSet<>();
        voteDisabledSubsitesSet = new TreeSet<>();
        votedSubsite = new SummarySubsiteVoteState();
    }

    @Override
    public void decode(FspRealTimeDataObject d) {
        // The strategy chooses the decoder for this frame, and the decoder updates this panel.
        decodingStrategy.getDecoderFor(d).decode(d, this);
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        // Contributes nothing to the status bar.
        return Collections.emptySet();
    }

    /**
     * add and remove return false when the set already agrees, for example disabling subsite 4
     * twice, so repeated reports leave the labels untouched.
     */
    public void setDisabledSubsites(int subsite, boolean disabled) {
        boolean toUpdate;

        if (disabled) {
            toUpdate = voteDisabledSubsitesSet.add(subsite);
        } else {
            toUpdate = voteDisabledSubsitesSet.remove(subsite);
        }

        if (toUpdate) {
            voteDisabledSubsitesValue.setText(subsiteListToString(voteDisabledSubsitesSet));
            voteDisabledSubsitesTotal.setText(Integer.toString(voteDisabledSubsitesSet.size()));
        }

    }

    /**
     * The label is rewritten only when the vote summary reports a change.
     */
    public void setVotedSubsite(int subsite, Collection<SubsiteVoteState> c) {
        if (votedSubsite.setStateForSubsite(subsite, c)) {
            votedSubsiteValue.setText(votedSubsite.toString());
        }
    }

    /**
     * Several subsites may be force voted, but the label shows only the lowest. With subsites 2
     * and 5 it shows "2", and after 2 is cleared it shows "5".
     */
    public void setForceVoteSubsites(int subsite, boolean fv) {
        boolean toUpdate;

        if (fv) {
            toUpdate = forceVotedSubsiteSet.add(subsite);
        } else {
            toUpdate = forceVotedSubsiteSet.remove(subsite);
        }

        if (toUpdate) {
            forceVotedSubsiteValue.setText(singleSubsiteToString(forceVotedSubsiteSet));
        }

    }

    /**
     * FAILED moves the subsite from the active set to the failed set, and ACTIVE does the reverse.
     * Any other activity removes it from both, so it appears in neither list.
     */
    public void setSubsiteState(int subsite, SubsiteState subsiteState) {
        boolean updateActiveSet, updateFailedSet;

        if (subsiteState.getActivity() == SubsiteState.SummaryType.FAILED) {
            updateActiveSet = activeSubsitesSet.remove(subsite);
            updateFailedSet = failedSubsitesSet.add(subsite);
        } else if (subsiteState.getActivity() == SubsiteState.SummaryType.ACTIVE) {
            updateActiveSet = activeSubsitesSet.add(subsite);
            updateFailedSet = failedSubsitesSet.remove(subsite);
        } else {
            updateActiveSet = activeSubsitesSet.remove(subsite);
            updateFailedSet = failedSubsitesSet.remove(subsite);
        }

        // Each list and its count are refreshed only if that particular set changed.
        if (updateActiveSet) {
            activeSubsitesValue.setText(subsiteListToString(activeSubsitesSet));
            activeSubsitesTotal.setText(Integer.toString(activeSubsitesSet.size()));
        }
        if (updateFailedSet) {
            failedSubsitesValue.setText(subsiteListToString(failedSubsitesSet));
            failedSubsitesTotal.setText(Integer.toString(failedSubsitesSet.size()));
        }
    }

    /**
     * Empty sets print as N/A. Otherwise every number is followed by ", " and the trailing
     * separator is removed. For example {1, 2, 3} builds "1, 2, 3, " (9 chars) and returns "1, 2,
     * 3".
     */
    private String subsiteListToString(Set<Integer> integerSet) {
        if (integerSet.isEmpty()) {
            return NOT_AVAILABLE;
        }
        final StringBuilder sb = new StringBuilder();
        for (Iterator<Integer> it = integerSet.iterator(); it.hasNext();) {
            sb.append(it.next()).append(", ");
        }
        int len = sb.length();
        final int maxLen = 66;
        // We don't want the summary text to get too wide
        if (len >= maxLen) {
            // Text of 66 chars or more is cut at the first separator at or after index 60. For
            // subsites 10 to 26, each entry "NN, " takes 4 chars, giving 68 chars. The first
            // separator from index 60 is at 62, so the result is "10, 11, … 25, ...". Such a
            // separator always exists, because the trailing one sits at index 64 or later.
            sb.replace(sb.indexOf(", ", 60), len, ", ...");
        } else {
            sb.delete(len - 2, len);
        }
        return sb.toString();
    }

    private String singleSubsiteToString(Set<Integer> integerSet) {
        // Because the set is a TreeSet, findFirst yields the lowest subsite number; an empty set
        // gives N/A.
        return integerSet.stream().map(Object::toString).findFirst().orElse(NOT_AVAILABLE);
    }

    /**
     * Keeps at most one subsite per vote state. When several subsites report the same state, the
     * lowest number is kept.
     */
    private class SummarySubsiteVoteState {

        /**
         * Mutually exclusive groups, in Group declaration order; toString looks through them in
         * this order.
         */
        private final List<Group> mutuallyExclusiveSubsiteGroups =
                EnumSet.allOf(Group.class).stream().filter(Group::isMutuallyExclusive).collect(Collectors.toList());

        private final EnumSet<SubsiteVoteState> allStates = EnumSet.allOf(SubsiteVoteState.class);

        /**
         * Maps a vote state to the subsite that holds it. A cleared state keeps its key with a
         * null value, which get treats the same as absent.
         */
        private final Map<SubsiteVoteState, Integer> subsiteMap = new HashMap<>();

        /**
         * Records the vote states reported for a subsite.
         *
         * @return whether the summary changed
         */
        boolean setStateForSubsite(int subsite, Collection<SubsiteVoteState> states) {
            // Only states in mutually exclusive groups are recorded; other reported states are
            // ignored.
            boolean changed = false;
            for (SubsiteVoteState s : states) {
                if (s.getGroup().isMutuallyExclusive()) {
                    // Prefer an existing lower-numbered subsite to a new higher-numbered subsite
                    // (we want to show and prefer to show the lowest numbered subsite when multiple subsites are voted)
                    Integer prev = subsiteMap.merge(s, subsite, this::lowerSubsite);
                    // merge returns the value stored after the call, not the earlier one. So this
                    // flags a change whenever the state ends up with this subsite, including when
                    // this subsite already held it. If 3 holds it and 5 reports it, 3 is kept and
                    // nothing is flagged.
                    changed |= (prev != null && prev.intValue() == subsite);
                }
            }

            // Remove voted states for the current subsite if not in the new state
            // Keep voted states for other subsites
            EnumSet<SubsiteVoteState> others = allStates.clone();
            // others holds every state this subsite did not report in this call.
            others.removeAll(states);

            for (SubsiteVoteState s : others) {
                // The three-argument replace clears a state only if this subsite holds it, so
                // states held by other subsites stay. A higher subsite that also reported the
                // state gets it back only when it next reports it.
                changed |= subsiteMap.replace(s, Integer.valueOf(subsite), null);
            }

            return changed;
        }

        /**
         * Keeps the smaller subsite number: (3, 5) and (5, 3) both give 3.
         */
        private Integer lowerSubsite(Integer i1, Integer i2) {
            return ((i1 == null) || i1.intValue() > i2.intValue()) ? i2 : i1;
        }

        @Override
        public String toString() {
            // Returns the text of the first group that has any held state, joining entries such as
            // "<subsite> <short label>" with " / "; later groups are not shown.
            for (Group g : mutuallyExclusiveSubsiteGroups) {
                List<String> l = new ArrayList<>();

                for (SubsiteVoteState s : SubsiteVoteState.getByGroup(g)) {
                    Integer subsite = subsiteMap.get(s);
                    if (subsite != null) {
                        l.add(subsite.toString() + " " + s.getShortLabel());
                    }
                }
                if (!l.isEmpty()) {
                    // Found a subsite state in this mutually-exclusive group - use it
                    return String.join(" / ", l);
                }
            }

            // Didn't find a subsite state in any mutually-exclusive group - return N/A
            return NOT_AVAILABLE;
        }

    }

}
