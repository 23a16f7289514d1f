/*
 * Wraps a SilentComboBox listing every SpeakerSource in a panel. Selecting a source sends a task
 * keyed by that source's own operation, with no command payload. init and decode select items
 * silently, so defaults and reported sources are not sent back to the device. Enabled state and
 * tooltip are forwarded to the inner combo box.
 */
package css.device.cm.grv.localstatus.component;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.core.service.NotFoundException;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.component.SilentComboBox;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.grv.localstatus.status.SpeakerSource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class SpeakerSourceComboBox extends ServicePanel {

    private static final long serialVersionUID = -5647175140852670248L;
    private static final CssLogger LOG = CssLogger.getCssLogger(SpeakerSourceComboBox.class);

    private final SilentComboBox<SpeakerSource> speakerSource;
    /**
     * Starts empty and is read each time getStatusBarComponents builds its entry.
     */
    private String statusMessage = "";
    /**
     * Never null, because the constructor rejects null; init reselects it.
     */
    private SpeakerSource defaultValue;

    public SpeakerSourceComboBox(SpeakerSource defaultValue) {
        Objects.requireNonNull(defaultValue);
        this.defaultValue = defaultValue;

        this.setLayout(new GridBagLayout());

        Border innerBorder = BorderFactory.createEmptyBorder(1, 3, 1, 2);
        final CompoundBorder componentBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                this.getBackground().brighter(), this.getBackground().darker()), innerBorder);

        GridBagConstraints componentConstraints = new GridBagConstraints();
        componentConstraints.fill = GridBagConstraints.BOTH;
        componentConstraints.anchor = GridBagConstraints.CENTER;
        componentConstraints.insets = new Insets(0, 0, 0, 0);
        componentConstraints.weightx = 1;
        componentConstraints.weighty = 1;
        componentConstraints.gridx = 0;
        componentConstraints.gridy = 0;

        // Items appear in the declaration order of SpeakerSource.values().
        speakerSource = new ComponentWrapper<>(this,
                new SilentComboBox<>(SpeakerSource.values())).setBorder(componentBorder).build();

        this.add(speakerSource, componentConstraints);
        // The combo passes on only the selection of the new item, so one user change sends one
        // request, for the new source.
        speakerSource.addItemListener( event -> this.getSession().send( Task.of(
                this::handleSpeakerSourceChange,
                ((SpeakerSource)event.getItem()).getOperation().getKey() ) ) );

    }

    /**
     * Only logs a non-zero status; the combo box keeps the user's selection.
     */
    private void handleSpeakerSourceChange(int status, List<Command<?>> commands){
        if (status != 0){
            LOG.info("Speaker source send action returned error code: " + status);
        }
    }

    @Override
    public void init() {
        // Restores the default without sending a request.
        speakerSource.setSelectedItemSilently(defaultValue);
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        try {
            // The first byte of the SPEAKER_SOURCE field is mapped to a source by findByCode. If
            // NotFoundException is thrown, the selection stays unchanged and the data is logged at
            // debug level.
            byte[] rawValue = (byte[]) data.getValue(StatusCommand.SPEAKER_SOURCE.getName());
            speakerSource.setSelectedItemSilently(SpeakerSource.findByCode(rawValue[0]));
        } catch (NotFoundException e) {
            LOG.debug("Could not find desired parameters in data: " + data.toString());
        }
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        // The status bar entry pairs this panel with the inner combo box and the current status
        // message.
        return new HashSet<>(Arrays.asList(
                new StatusBarComponent(this, speakerSource, statusMessage)));
    }

    @Override
    public void setToolTipText(String toolTipText) {
        speakerSource.setToolTipText(toolTipText);
    }

    @Override
    public String getToolTipText() {
        return speakerSource.getToolTipText();
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public void setEnabled(boolean enabled) {
        speakerSource.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return speakerSource.isEnabled();
    }
}
