/*
 * Abstract local-status screen laid out as three stacked parts that subclasses supply: a state
 * panel, a table panel that grows with the window, and a centred row of buttons. It declares every
 * StatusOperation as one of its local-status operations.
 */
package css.device.cm.common.component.localstatus;

import css.core.service.session.Operation;
import css.device.cm.common.fsp.StatusOperation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

public abstract class LocalStatusView extends LocalStatusServicePanel {

    /**
     * The abstract methods are called here, before subclass constructor bodies run, so
     * implementations can't depend on subclass fields set there.
     */
    protected LocalStatusView() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.insets = new Insets(10, 5, 5, 5);
        this.add(createStatePanel(), c);

        c.gridy = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 5, 0, 5);
        // weighty 1 with fill BOTH gives the table all spare vertical space; the other two rows
        // keep their preferred heights.
        this.add(getTablePanel(), c);

        c.gridy = 2;
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);
        // fill NONE with a CENTER anchor keeps the buttons at their natural size, centred
        // horizontally.
        this.add(getButtonsPanel(), c);

    }

    protected abstract JPanel getButtonsPanel();

    protected abstract JPanel getTablePanel();

    protected abstract JPanel createStatePanel();

    @Override
    protected Set<Operation> getLocalStatusOperations() {
        // Returns a new modifiable HashSet containing every StatusOperation constant.
        return new HashSet<>(EnumSet.allOf(StatusOperation.class));
    }

}
