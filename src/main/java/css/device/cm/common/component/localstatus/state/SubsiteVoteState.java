/*
 * Lists the ways a subsite can be voted, each with a full label, a short label and a Group. A
 * static map from Group to its states backs getByGroup. toJoinedString builds one phrase from
 * several states and merges the words their labels share at the start.
 */
package css.device.cm.common.component.localstatus.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public enum SubsiteVoteState {
    NOT_VOTED(SubsiteVoteState.Group.EMPTY, "Not Voted", ""),
    VOTED_FDMA(SubsiteVoteState.Group.FDMA, "Voted FDMA", "FDMA"),
    VOTED_ANALOG(SubsiteVoteState.Group.ANALOG, "Voted Analog", "ANALOG"),
    VOTED_TDMA_SLOT_1(SubsiteVoteState.Group.TDMA, "Voted TDMA LVC 1", "TDMA LVC 1"),
    VOTED_TDMA_SLOT_2(SubsiteVoteState.Group.TDMA, "Voted TDMA LVC 2", "TDMA LVC 2");

    public enum Group {
        EMPTY(false),
        FDMA(true),
        ANALOG(true),
        TDMA(true);

        private boolean isMutuallyExclusive;

        private Group(boolean isMutuallyExclusive) {
            this.isMutuallyExclusive = isMutuallyExclusive;
        }

        public boolean isMutuallyExclusive() {
            return isMutuallyExclusive;
        }
    };

    private Group group;
    private String label;
    private String shortLabel;
    private static final Map<SubsiteVoteState.Group, List<SubsiteVoteState>> groupToState;
    private static final String LINKER = "and ";
    private static final String SPACE_BAR = " ";

    static {
        // Each state starts as a one-element list, and merge concatenates lists in declaration
        // order. So TDMA maps to slot 1 then slot 2, and each of the four groups gets a list.
        groupToState = Arrays.asList(SubsiteVoteState.values()).stream()
                .collect(Collectors.toMap(SubsiteVoteState::getGroup, state -> Arrays.asList(state),
                        SubsiteVoteState::merge));
    }

    SubsiteVoteState(SubsiteVoteState.Group group, String label, String shortLabel) {
        this.label = label;
        this.group = group;
        this.shortLabel = shortLabel;
    }

    private static List<SubsiteVoteState> merge(List<SubsiteVoteState> first, List<SubsiteVoteState> second) {
        List<SubsiteVoteState> result = new ArrayList<>(first);
        result.addAll(second);
        return result;
    }

    public static List<SubsiteVoteState> getByGroup(SubsiteVoteState.Group group) {
        List<SubsiteVoteState> result = groupToState.get(group);
        // A null group, or one with no states, gives an empty immutable list instead of null.
        return (result != null) ? result : Collections.emptyList();
    }

    public Group getGroup() {
        return group;
    }

    public String toString() {
        return label;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    /**
     * For each state, it drops the longest run of leading label words that the result so far
     * already starts with, then appends the rest, prefixed by "and " when the result is not empty.
     * Example: VOTED_FDMA then VOTED_TDMA_SLOT_1 gives "Voted FDMA and TDMA LVC 1". A state whose
     * whole label is already a prefix, such as VOTED_FDMA twice, adds nothing, and an empty list
     * gives an empty string.
     */
    public static String toJoinedString(List<SubsiteVoteState> list) {
        StringBuilder result = new StringBuilder("");
        for (SubsiteVoteState state : list) {
            StringBuilder sbNew = new StringBuilder("");
            boolean firstWord = true;
            for (String word : state.toString().split(SPACE_BAR)) {
                if (firstWord) {
                    // sbNew grows by one word per pass, so the pattern tests the first word, then
                    // the first two, each followed by a space, always against the start of the
                    // whole result.
                    Matcher matcher = Pattern.compile(sbNew.append(word).append(SPACE_BAR).toString())
                            .matcher(result.toString());
                    if (!matcher.find() || matcher.start() != 0) {
                        firstWord = false;
                        result.append((result.length() > 0) ? LINKER : "").append(word).append(SPACE_BAR);
                    }
                } else {
                    result.append(word).append(SPACE_BAR);
                }
            }
        }
        return result.toString().trim();
    }

}
