/*
 * Hosts the local status panel and a decoder message panel as two tabs of a mutable tabbed panel
 * that fills the center of this panel. getLocalStatusOperations reports every StatusOperation
 * constant plus the comparator-mode query that LocalStatusObservablePanel.init sends.
 */
package css.device.cm.grv.localstatus;

import css.core.screens.component.ServiceInternalMutableTabbedPanel;
import css.core.service.session.Operation;
import css.device.cm.common.component.localstatus.LocalStatusServicePanel;
import css.device.cm.common.fsp.StatusOperation;
import css.device.cm.grv.fsp.CommonOperation;

import java.awt.BorderLayout;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class LocalStatusTabbedPane extends LocalStatusServicePanel {

    private static final long serialVersionUID = -4319870622774473987L;
    private static final String LOCAL_STATUS_TAB_NAME = "Local Status";
    private static final String DECODER_MESSAGES_TAB_NAME = "Decoder Message";

    public LocalStatusTabbedPane() {
        super();
        this.setLayout(new BorderLayout());

        JComponent tabbedPane = new ServiceInternalMutableTabbedPanel();
        tabbedPane.add(LOCAL_STATUS_TAB_NAME, new LocalStatusObservablePanel());
        tabbedPane.add(DECODER_MESSAGES_TAB_NAME, new DecoderMessagePanel());

        this.add(tabbedPane, BorderLayout.CENTER);
    }

    @Override
    protected Set<Operation> getLocalStatusOperations() {
        // The EnumSet is copied into a HashSet because the result must also hold a
        // CommonOperation, a different type that an EnumSet of StatusOperation cannot contain.
        Set<Operation> operationSet = new HashSet<>(EnumSet.allOf(StatusOperation.class));
        operationSet.add(CommonOperation.COMPARATOR_MODE_GET);
        return operationSet;
    }

}
