/*
 * Lays out two action buttons side by side in a GridBagLayout, with a row of fixed-width rigid
 * areas underneath that sets the column widths. The ServicePanel hooks for initialisation and
 * real-time data do nothing here, and the panel contributes no status bar components.
 */
package css.device.cm.conv.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.device.cm.common.component.localstatus.UpdateLinkDelayButton;
import css.device.cm.common.component.localstatus.V52TestPatternButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Set;

import javax.swing.Box;

public class LocalStatusButtonsPanel extends ServicePanel {
    private static final long serialVersionUID = 7722744159955904426L;

    public LocalStatusButtonsPanel() {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(5, 5, 5, 5);
        // Zero horizontal weight keeps columns at their preferred widths; weighty 1.0 gives spare
        // vertical space to the button row.
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;

        // Buttons sit in columns 1 and 3; columns 0, 2 and 4 exist only to hold spacers.
        constraints.gridx = 1;
        constraints.gridy = 0;
        add(new UpdateLinkDelayButton(), constraints);

        constraints.gridx = 3;
        constraints.gridy = 0;
        add(new V52TestPatternButton(), constraints);

        // The spacer row fixes column widths at 50, 170, 30, 170 and 50 pixels; with the 5-pixel
        // insets on each side that is 470 + 5 × 10 = 520 pixels of minimum width.
        constraints.gridy = 1;
        // Zero weight keeps the spacer row at its 1-pixel height plus insets.
        constraints.weighty = 0;
        constraints.gridx = 0;
        add(Box.createRigidArea(new Dimension(50, 1)), constraints);

        constraints.gridx = 1;
        add(Box.createRigidArea(new Dimension(170, 1)), constraints);

        constraints.gridx = 2;
        add(Box.createRigidArea(new Dimension(30, 1)), constraints);

        constraints.gridx = 3;
        add(Box.createRigidArea(new Dimension(170, 1)), constraints);

        constraints.gridx = 4;
        add(Box.createRigidArea(new Dimension(50, 1)), constraints);
    }

    @Override
    public void init() {

    }

    @Override
    public void decode(FspRealTimeDataObject dataObject) {

    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        return Collections.emptySet();
    }

}
