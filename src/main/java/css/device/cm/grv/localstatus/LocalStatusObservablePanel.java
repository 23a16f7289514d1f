/*
 * Builds a status tab in three stacked rows: a grid of state labels and speaker controls, a table
 * panel that decodes composite data frames, and a link-delay button panel. init sends a
 * comparator-mode query through the session, and the reply goes to handleModeRecognizing. That
 * callback either shows an error and asks the frame to close, or passes the mode to each
 * registered observer. The constructor registers two observers before init can run: the table
 * panel, and a lambda from createStatusPanel that switches between talkgroup labels (digital) and
 * speaker controls (analog). The panel handles no real-time data itself.
 */
package css.device.cm.grv.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ChangeObservable;
import css.core.screens.component.ChangeObserver;
import css.core.screens.component.ServicePanel;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.device.cm.common.component.localstatus.ActivityStateValueLabel;
import css.device.cm.common.component.localstatus.ComparatorStateValueLabel;
import css.device.cm.common.component.localstatus.CompositeDataFrameDecoder;
import css.device.cm.common.component.localstatus.LocalStatusStatePanel;
import css.device.cm.common.component.localstatus.ReceiveTalkgroupIdValueLabel;
import css.device.cm.common.component.localstatus.RepeaterStateValueLabel;
import css.device.cm.common.component.localstatus.TransmitTalkgroupIdValueLabel;
import css.device.cm.common.component.localstatus.state.TalkgroupId;
import css.device.cm.grv.fsp.CommonOperation;
import css.device.cm.grv.fsp.CommonSessionCommand;
import css.device.cm.grv.localstatus.component.RedundancyStateValueLabel;
import css.device.cm.grv.localstatus.component.SpeakerLevelSpinner;
import css.device.cm.grv.localstatus.component.SpeakerSourceComboBox;
import css.device.cm.grv.localstatus.status.ComparatorMode;
import css.device.cm.grv.localstatus.status.SpeakerSource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class LocalStatusObservablePanel extends ServicePanel implements ChangeObservable<ComparatorMode> {

    private static final long serialVersionUID = -5291765433642028455L;

    private static final CssLogger LOG = CssLogger.getCssLogger(LocalStatusObservablePanel.class);

    /**
     * Observers notified with the comparator mode once init's query succeeds. Being a HashSet, an
     * observer registered twice is kept once, and no notification order is defined.
     */
    private Set<ChangeObserver<ComparatorMode>> observers = new HashSet<>();

    /**
     * Each label/tooltip pair below is passed together to LocalStatusStatePanel.add; the label
     * names the row and the tooltip goes to the value component.
     */
    private static final String STATE_LABEL_CODE = "Comparator State";
    private static final String STATE_TOOLTIP_CODE = "Current comparator state.";

    private static final String REPEATER_STATE_LABEL_CODE = "Repeater State";
    private static final String REPEATER_STATE_TOOLTIP_CODE = "Current repeater state.";

    private static final String RECEIVE_TALKGROUP_ID_LABEL_CODE = "Receive Talkgroup ID";
    private static final String RECEIVE_TALKGROUP_ID_TOOLTIP_CODE = "Current receive talkgroup ID";

    private static final String TRANSMIT_TALKGROUP_ID_LABEL_CODE = "Transmit Talkgroup ID";
    private static final String TRANSMIT_TALKGROUP_ID_TOOLTIP_CODE = "Current transmit talkgroup ID";

    private static final String LOCAL_SPEAKER_VOLUME_LABEL_CODE = "Local Speaker Volume";
    private static final String LOCAL_SPEAKER_VOLUME_TOOLTIP_CODE = "Current local speaker volume state.";

    private static final String LOCAL_SPEAKER_SOURCE_LABEL_CODE = "Local Speaker Source";
    private static final String LOCAL_SPEAKER_SOURCE_TOOLTIP_CODE = "Current local speaker source state.";

    private static final String ACTIVITY_STATE_LABEL = "Outbound Activity State";
    private static final String ACTIVITY_STATE_TOOLTIP = "Current outbound activity state.";

    private static final String REDUNDANCY_STATE_LABEL = "Redundancy State";
    private static final String REDUNDANCY_STATE_TOOLTIP = "Current redundancy state.";

    /**
     * Range and start value for SpeakerLevelSpinner; its decode ignores reported levels outside
     * 0..20, and its init puts the spinner back to 10.
     */
    private static final int SPEAKER_LEVEL_MIN = 0;
    private static final int SPEAKER_LEVEL_MAX = 20;
    private static final int SPEAKER_VOLUME_DEFAULT_VALUE = 10;
    /**
     * Source that SpeakerSourceComboBox.init reselects when the panel is initialised.
     */
    private static final SpeakerSource SPEAKER_SOURCE_DEFAULT_VALUE = SpeakerSource.LINE_1;

    public LocalStatusObservablePanel() {
        super();

        this.setLayout(new GridBagLayout());

        // A single column: weightx 1 with HORIZONTAL fill stretches each row to the panel width,
        // and weighty 0 keeps the status grid at its preferred height.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.weightx =1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.insets = new Insets(10, 5, 5, 5);
        this.add(createStatusPanel(), c);

        c.gridy = 1;
        // Only this row has weighty 1, so the table panel with BOTH fill takes all the extra
        // vertical space.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 5, 0, 5);
        // The table panel gets a lookup that maps each data frame to the decoder that
        // CompositeDataFrameDecoder.findDecoderFor returns for it.
        LocalStatusMutableTablePanel mutableTablePanel = new LocalStatusMutableTablePanel( d -> CompositeDataFrameDecoder.findDecoderFor(d) );
        this.add(mutableTablePanel, c);
        this.registerObserver(mutableTablePanel); // table panel is notified about the comparator mode

        c.gridy = 2;
        c.weighty =0;
        // CENTER anchor with NONE fill keeps the link-delay panel at its preferred size, centered
        // under the table.
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);
        this.add(new UpdateLinkDelayPanel(), c);

    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        return Collections.emptySet();
    }

    @Override
    public void init() { // query the current comparator mode
        // The session runs this task and calls handleModeRecognizing with the reply status and the
        // returned commands.
        this.getSession().send( Task.of(
                this::handleModeRecognizing,
                CommonOperation.COMPARATOR_MODE_GET.getKey(),
                CommonSessionCommand.COMPARATOR_MODE.generate(null)
        ) );
    }

    /**
     * Because || short-circuits, findByCode runs and returnedValue[0] is read only when status is
     * 0; a non-zero status or an unknown code takes the error path. On that path no observer is
     * notified, so the talkgroup labels and speaker controls stay disabled as created, and the
     * frame is asked to close.
     */
    private void handleModeRecognizing(int status, List<Command<?>> commands){
        Integer[] returnedValue = CommonSessionCommand.COMPARATOR_MODE.findValue(commands);

        ComparatorMode mode;
        if (status != 0
                || (mode = ComparatorMode.findByCode(returnedValue[0])) == null ){
            LOG.warn("Cannot get current Comparator Mode value");
            new ErrorPopup().display("Cannot get current Comparator Mode");
            this.getFrameRequestClosingListener().actionPerformed();
            return;
        }

        notifyObservers(observers, mode);
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        // no real-time data is handled by this panel
    }

    @Override
    public <E extends ChangeObserver<ComparatorMode>> void registerObserver(E observer) {
        observers.add(observer);
    }

    private JPanel createStatusPanel() {
        // The talkgroup labels and both speaker controls start disabled and stay so until a
        // comparator mode arrives; the comparator, repeater, activity and redundancy rows are
        // never disabled here.
        LocalStatusStatePanel statePanel = new LocalStatusStatePanel();

        statePanel.add(STATE_LABEL_CODE, new ComparatorStateValueLabel(STATE_TOOLTIP_CODE));
        statePanel.add(REPEATER_STATE_LABEL_CODE, new RepeaterStateValueLabel(REPEATER_STATE_TOOLTIP_CODE));
        ReceiveTalkgroupIdValueLabel receiveTalkgroupIdValueLabel = new ReceiveTalkgroupIdValueLabel(RECEIVE_TALKGROUP_ID_TOOLTIP_CODE);
        receiveTalkgroupIdValueLabel.setEnabled(false);
        statePanel.add(RECEIVE_TALKGROUP_ID_LABEL_CODE, receiveTalkgroupIdValueLabel);
        TransmitTalkgroupIdValueLabel transmitTalkgroupIdValueLabel = new TransmitTalkgroupIdValueLabel(TRANSMIT_TALKGROUP_ID_TOOLTIP_CODE);
        transmitTalkgroupIdValueLabel.setEnabled(false);
        statePanel.add(TRANSMIT_TALKGROUP_ID_LABEL_CODE, transmitTalkgroupIdValueLabel);
        SpeakerLevelSpinner speakerLevelSpinner = new SpeakerLevelSpinner(SPEAKER_VOLUME_DEFAULT_VALUE, SPEAKER_LEVEL_MIN, SPEAKER_LEVEL_MAX);
        speakerLevelSpinner.setToolTipText(LOCAL_SPEAKER_VOLUME_TOOLTIP_CODE);
        speakerLevelSpinner.setEnabled(false);
        statePanel.add(LOCAL_SPEAKER_VOLUME_LABEL_CODE, speakerLevelSpinner);
        SpeakerSourceComboBox speakerSourceComboBox = new SpeakerSourceComboBox(SPEAKER_SOURCE_DEFAULT_VALUE);
        speakerSourceComboBox.setToolTipText(LOCAL_SPEAKER_SOURCE_TOOLTIP_CODE);
        speakerSourceComboBox.setEnabled(false);
        statePanel.add(LOCAL_SPEAKER_SOURCE_LABEL_CODE, speakerSourceComboBox);

        statePanel.add(ACTIVITY_STATE_LABEL, new ActivityStateValueLabel(ACTIVITY_STATE_TOOLTIP));
        statePanel.add(REDUNDANCY_STATE_LABEL, new RedundancyStateValueLabel(REDUNDANCY_STATE_TOOLTIP));

        // Captures the four mode-dependent components; a mode other than DIGITAL or ANALOG leaves
        // their state unchanged.
        this.registerObserver((ChangeObserver<ComparatorMode>)(observed)->{ // enable or disable some components
            if (observed == ComparatorMode.DIGITAL){ // enable TG id and disable speaker level and source
                receiveTalkgroupIdValueLabel.setEnabled(true);
                transmitTalkgroupIdValueLabel.setEnabled(true);
                speakerLevelSpinner.setEnabled(false);
                speakerSourceComboBox.setEnabled(false);
            }
            else if (observed == ComparatorMode.ANALOG){ // disable TG id and enable speaker level and source
                // The talkgroup values are reset to NOT_AVAILABLE so that IDs shown earlier do not
                // remain visible while the labels are disabled.
                receiveTalkgroupIdValueLabel.setEnabled(false);
                receiveTalkgroupIdValueLabel.setValue(TalkgroupId.NOT_AVAILABLE.toString());
                transmitTalkgroupIdValueLabel.setEnabled(false);
                transmitTalkgroupIdValueLabel.setValue(TalkgroupId.NOT_AVAILABLE.toString());
                speakerLevelSpinner.setEnabled(true);
                speakerSourceComboBox.setEnabled(true);
            }
        });

        return statePanel;
    }

}
