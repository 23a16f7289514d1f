/*
 * Supplies the three parts that LocalStatusView asks for: a state panel with three labelled value
 * labels, a subsite table and the buttons panel. The table model has seven columns over 32 subsite
 * rows. The link delay column is tied to a configuration field found by window and field name. The
 * decoder for each data frame is chosen by CompositeDataFrameDecoder.findDecoderFor. Mouse events
 * on the table go to a default adapter that fetches the session through getSession each time it
 * needs one.
 */
package css.device.cm.trunking.localstatus;

import css.core.util.CSSUtilities;
import css.device.cm.common.component.localstatus.ComparatorStateValueLabel;
import css.device.cm.common.component.localstatus.CompositeDataFrameDecoder;
import css.device.cm.common.component.localstatus.LocalStatusStatePanel;
import css.device.cm.common.component.localstatus.LocalStatusTablePanel;
import css.device.cm.common.component.localstatus.LocalStatusView;
import css.device.cm.common.component.localstatus.table.Column;
import css.device.cm.common.component.localstatus.table.ColumnModel;
import css.device.cm.common.component.localstatus.table.LocalStatusDefaultMouseAdapter;
import css.device.cm.common.component.localstatus.table.SubsiteTableModel;
import css.device.cm.trunking.localstatus.components.ChannelAssignmentValueLabel;
import css.device.cm.trunking.localstatus.components.TrunkingStateValueLabel;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

public class LocalStatusContent extends LocalStatusView
{
    private static final long serialVersionUID = -9045150181681398002L;
    /**
     * Number of subsite rows handed to the table model.
     */
    private static final int SUBSITES = 32;
    /**
     * Used together with DELAY_FIELD_NAME to look up the configuration field that the link delay
     * column is linked to.
     */
    private static final String WINDOW_NAME = "cm_configuration";
    private static final String DELAY_FIELD_NAME = "cmDigitalInput";
    private static final String STATE_LABEL_CODE = "Comparator State";
    private static final String STATE_TOOLTIP_CODE = "Current comparator state.";
    private static final String TRUNKING_STATE_LABEL = "Comparator Trunking State Activity";
    private static final String TRUNKING_STATE_TOOLTIP = "Current trunking state.";
    private static final String CHANNEL_ASSIGNMENT_LABEL = "Voice/Control/PDCH Channel Assignment";
    private static final String CHANNEL_ASSIGNMENT_TOOLTIP = "Current assignment state.";

    @Override
    protected JPanel createStatePanel()
    {
        LocalStatusStatePanel statePanel = new LocalStatusStatePanel();
        statePanel.add(STATE_LABEL_CODE, new ComparatorStateValueLabel(STATE_TOOLTIP_CODE));
        // The trunking and channel assignment labels read their values from the TRUNKING_STATE and
        // CHANNEL_ASSIGNMENT fields of each data frame.
        statePanel.add(TRUNKING_STATE_LABEL, new TrunkingStateValueLabel(TRUNKING_STATE_TOOLTIP));
        statePanel.add(CHANNEL_ASSIGNMENT_LABEL, new ChannelAssignmentValueLabel(CHANNEL_ASSIGNMENT_TOOLTIP));
        return statePanel;
    }

    @Override
    protected LocalStatusTablePanel getTablePanel()
    {
        // LINK_DELAY is the only column linked to a configuration field, and that field is looked
        // up again on every call to getTablePanel.
        List<ColumnModel> columns = Arrays.asList(Column.SUBSITE_ID,
                                                     Column.ALIAS,
                                                     Column.STATE,
                                                     Column.LINK_DELAY.linkWithConfigurationFields(
                                                             CSSUtilities.getFieldInTable(WINDOW_NAME, DELAY_FIELD_NAME)),
                                                     Column.DISABLE_VOTE,
                                                     Column.VOTED_SUBSITE,
                                                     Column.FORCE_VOTE);
        SubsiteTableModel tableModel = new SubsiteTableModel(columns, SUBSITES);
        LocalStatusTablePanel tablePanel =
                new LocalStatusTablePanel(tableModel, CompositeDataFrameDecoder::findDecoderFor);
        // The bound method reference calls getSession each time the adapter uses it, so the
        // adapter always gets the session current at that moment, not one captured here.
        tablePanel.addMouseListener(new LocalStatusDefaultMouseAdapter(this::getSession));
        return tablePanel;
    }

    @Override
    protected JPanel getButtonsPanel()
    {
        // A new buttons panel is built on every call.
        return new LocalStatusButtonsPanel();
    }
}
