/*
 * Shows one UpdateLinkDelayButton centered above a row of three invisible spacers that fix the
 * column widths. The panel reads no real-time data, has nothing to initialise and adds no status
 * bar entries.
 */
package css.device.cm.grv.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.device.cm.common.component.localstatus.UpdateLinkDelayButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Set;

import javax.swing.Box;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class UpdateLinkDelayPanel extends ServicePanel {

    private static final long serialVersionUID = -584541624306170771L;

    public UpdateLinkDelayPanel() {
        super();

        this.setLayout(new GridBagLayout());
        // The button sits alone in the middle column (gridx 1) of row 0. With BOTH fill it
        // stretches to that column's width.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridx = 1;
        constraints.gridy = 0;

        UpdateLinkDelayButton button = new UpdateLinkDelayButton();
        this.add(button, constraints);
        // Row 1 holds 1-pixel-high rigid areas 50, 100 and 50 pixels wide, so the middle column is
        // at least 100 pixels plus insets. The button therefore gets that width and a 50-pixel
        // margin on each side.
        constraints.gridy = 1;
        constraints.gridwidth = 1;

        constraints.gridx = 0;
        this.add(Box.createRigidArea(new Dimension(50, 1)), constraints);
        constraints.gridx = 1;
        this.add(Box.createRigidArea(new Dimension(100, 1)), constraints);
        constraints.gridx = 2;
        this.add(Box.createRigidArea(new Dimension(50, 1)), constraints);
    }

    @Override
    public void init() {
        // we do not get any parameters from real-time data
    }

    @Override
    public void decode(FspRealTimeDataObject data) {
        // we do not get any parameters from real-time data
    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents() {
        return Collections.emptySet();
    }

}
