/*
 * Places three action buttons on a five-column grid: the link delay button at column 1 of row 0,
 * the V52 test pattern button at column 3 of row 0, and the 1031 Hz button at column 3 of row 1.
 * Rigid spacers in row 1 fix the column widths. The panel itself decodes nothing and adds no
 * status bar components.
 */
package css.device.cm.trunking.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;
import css.device.cm.common.component.localstatus.UpdateLinkDelayButton;
import css.device.cm.common.component.localstatus.V52TestPatternButton;
import css.device.cm.trunking.localstatus.components.P2_1031HzTestPatternButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Set;

import javax.swing.Box;

public class LocalStatusButtonsPanel extends ServicePanel
{
    private static final long serialVersionUID = 7722744159955904426L;

    @Override
    public void init()
    {

    }

    @Override
    public void decode(FspRealTimeDataObject data)
    {

    }

    @Override
    public Set<StatusBarComponent> getStatusBarComponents()
    {
        return Collections.emptySet();
    }

    public LocalStatusButtonsPanel()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5, 5, 5, 5);
        // A weightx of 0 keeps each column at its preferred width, and a weighty of 1 lets the
        // button rows take extra vertical space.
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.gridx = 1;
        gbc.gridy = 0;
        add(new UpdateLinkDelayButton(), gbc);
        gbc.gridx = 3;
        gbc.gridy = 0;
        add(new V52TestPatternButton(), gbc);
        gbc.gridx = 3;
        gbc.gridy = 1;
        add(new P2_1031HzTestPatternButton(), gbc);
        // GridBagLayout copies the constraints on each add, so changing gbc from here on affects
        // only the spacers that follow.
        gbc.gridy = 1;
        gbc.weighty = 0;
        // Each spacer is 1 pixel high and sets a minimum column width: 50, 170, 30, 170 and 50
        // pixels, so the button columns 1 and 3 are each at least 170 wide.
        gbc.gridx = 0;
        add(Box.createRigidArea(new Dimension(50, 1)), gbc);
        gbc.gridx = 1;
        add(Box.createRigidArea(new Dimension(170, 1)), gbc);
        gbc.gridx = 2;
        add(Box.createRigidArea(new Dimension(30, 1)), gbc);
        gbc.gridx = 3;
        add(Box.createRigidArea(new Dimension(170, 1)), gbc);
        gbc.gridx = 4;
        add(Box.createRigidArea(new Dimension(50, 1)), gbc);
    }

}
