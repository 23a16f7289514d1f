/*
 * Supplies the three parts a LocalStatusView assembles: a state panel, a subsite table panel and a
 * buttons panel. The state panel pairs five label strings with value labels, each given its
 * tooltip text. The table panel is built from an ordered list of column models and a subsite count
 * of 64, with decoders found through CompositeDataFrameDecoder::findDecoderFor and a mouse adapter
 * that reaches the view's session through getSession. Each of the three methods returns a newly
 * built panel on every call.
 */
package css.device.cm.conv.localstatus;

import css.core.util.CSSUtilities;
import css.device.cm.common.component.localstatus.ActivityStateValueLabel;
import css.device.cm.common.component.localstatus.ComparatorStateValueLabel;
import css.device.cm.common.component.localstatus.CompositeDataFrameDecoder;
import css.device.cm.common.component.localstatus.LocalStatusStatePanel;
import css.device.cm.common.component.localstatus.LocalStatusTablePanel;
import css.device.cm.common.component.localstatus.LocalStatusView;
import css.device.cm.common.component.localstatus.ReceiveTalkgroupIdValueLabel;
import css.device.cm.common.component.localstatus.RepeaterStateValueLabel;
import css.device.cm.common.component.localstatus.TransmitTalkgroupIdValueLabel;
import css.device.cm.common.component.localstatus.table.Column;
import css.device.cm.common.component.localstatus.table.ColumnModel;
import css.device.cm.common.component.localstatus.table.LocalStatusDefaultMouseAdapter;
import css.device.cm.common.component.localstatus.table.SubsiteTableModel;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

public class LocalStatusContent extends LocalStatusView {
    private static final long serialVersionUID = 5474871843953056604L;

    /**
     * Count handed to SubsiteTableModel together with the column list.
     */
    private static final int SUBSITES = 64;

    /**
     * Window and field names used to look up the configuration field that the link delay column is
     * linked to.
     */
    private static final String WINDOW_NAME = "cm_configuration";
    private static final String DELAY_FIELD_NAME = "convCMDigitalInputDelay";

    private static final String STATE_LABEL_CODE = "Comparator State";
    private static final String STATE_TOOLTIP_CODE = "Current comparator state.";

    private static final String REPEATER_STATE_LABEL_CODE = "Repeater State";
    private static final String REPEATER_STATE_TOOLTIP_CODE = "Current repeater state.";

    private static final String RECEIVE_TALKGROUP_ID_LABEL_CODE = "Receive Talkgroup ID";
    private static final String RECEIVE_TALKGROUP_ID_TOOLTIP_CODE = "Current receive talkgroup ID";

    private static final String TRANSMIT_TALKGROUP_ID_LABEL_CODE = "Transmit Talkgroup ID";
    private static final String TRANSMIT_TALKGROUP_ID_TOOLTIP_CODE = "Current transmit talkgroup ID";

    private static final String ACTIVITY_STATE_LABEL = "Repeater Activity State";
    private static final String ACTIVITY_STATE_TOOLTIP = "Current repeater activity state.";

    @Override
    protected JPanel createStatePanel() {
        // The value labels are added in the order listed here, each with its own tooltip string.
        LocalStatusStatePanel panel = new LocalStatusStatePanel();
        panel.add(STATE_LABEL_CODE, new ComparatorStateValueLabel(STATE_TOOLTIP_CODE));
        panel.add(REPEATER_STATE_LABEL_CODE, new RepeaterStateValueLabel(REPEATER_STATE_TOOLTIP_CODE));
        panel.add(RECEIVE_TALKGROUP_ID_LABEL_CODE, new ReceiveTalkgroupIdValueLabel(RECEIVE_TALKGROUP_ID_TOOLTIP_CODE));
        panel.add(TRANSMIT_TALKGROUP_ID_LABEL_CODE, new TransmitTalkgroupIdValueLabel(TRANSMIT_TALKGROUP_ID_TOOLTIP_CODE));
        panel.add(ACTIVITY_STATE_LABEL, new ActivityStateValueLabel(ACTIVITY_STATE_TOOLTIP));
        return panel;
    }

    @Override
    protected JPanel getTablePanel() {
        // The list order is the column order given to SubsiteTableModel; only LINK_DELAY is
        // adjusted, by linking it to the configuration field found through
        // CSSUtilities.getFieldInTable.
        List<ColumnModel> models = Arrays.asList(new ColumnModel[]{
                Column.SUBSITE_ID,
                Column.ALIAS,
                Column.STATE,
                Column.LINK_DELAY.linkWithConfigurationFields(CSSUtilities.getFieldInTable(WINDOW_NAME, DELAY_FIELD_NAME)),
                Column.DISABLE_VOTE,
                Column.VOTED_SUBSITE,
                Column.FORCE_VOTE
        });
        // The decoder lookup is passed as a method reference, so the table panel calls
        // CompositeDataFrameDecoder.findDecoderFor itself whenever it needs a decoder.
        LocalStatusTablePanel localStatusTablePane = new LocalStatusTablePanel(new SubsiteTableModel(models, SUBSITES), CompositeDataFrameDecoder::findDecoderFor);
        // this::getSession is bound to this view and called only when the adapter invokes it, so
        // no session value is fixed at construction.
        localStatusTablePane.addMouseListener(new LocalStatusDefaultMouseAdapter(this::getSession));
        return localStatusTablePane;
    }

    @Override
    protected JPanel getButtonsPanel() {
        return new LocalStatusButtonsPanel();
    }
}
