/*
 * Turns clicks on the subsite table's vote checkboxes into session requests. mouseClicked checks
 * that the source is a SubsiteStateTable, that a row and column are selected, and that the cell is
 * editable. It then sends a set or clear task for FORCE_VOTE or DISABLE_VOTE, chosen by the cell's
 * current Boolean. The callback shows an error popup only when the status is non-zero and the cell
 * no longer holds the requested value.
 */
package css.device.cm.common.component.localstatus.table;

import css.core.service.session.Command;
import css.core.service.session.Session;
import css.core.service.session.Task;
import css.core.util.popup.ErrorPopup;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.common.fsp.StatusOperation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.function.Supplier;

public class LocalStatusDefaultMouseAdapter extends MouseAdapter {

    private Supplier<Session> sessionSupplier;

    public LocalStatusDefaultMouseAdapter(Supplier<Session> sessionSupplier) {
        // Fails when the adapter is built, rather than on the first click, if no supplier is
        // given.
        Objects.requireNonNull(sessionSupplier);
        this.sessionSupplier = sessionSupplier;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();

        if (source instanceof SubsiteStateTable) {
            SubsiteStateTable table = (SubsiteStateTable)source;
            // With no column selected there is no column model to look up.
            ColumnModel columnModel = (table.getSelectedColumn() != -1) ? table.getSelectedColumnModel() : null;
            int index = table.getSelectedSubsite();

            // The index is 1-based, and getSelectedSubsite returns 0 when no row is selected.
            if ((index != 0) && (columnModel != null) && table.isCellEditable(index, columnModel)) {

                if (columnModel == Column.FORCE_VOTE) {
                    forceVoteAction(table, (Boolean) table.getValueAt(index, columnModel), index);
                } else if (columnModel == Column.DISABLE_VOTE) {
                    disableVoteAction(table, (Boolean) table.getValueAt(index, columnModel), index);
                }
            }
        }
    }

    private void forceVoteAction(SubsiteStateTable table, boolean force, int index) {
        // The supplier is asked on every send, so each request uses whatever session it currently
        // returns; the 1-based index goes out as the subsite number.
        sessionSupplier.get().send(Task.of((status, results) -> {
            // A zero status, or a cell that still equals force, shows nothing.
            if ((status != 0) && ((boolean) table.getValueAt(index, Column.FORCE_VOTE) != force)) {
                 new ErrorPopup().display(-393219);
            }
        } , (force) ? StatusOperation.SET_FORCE_VOTE.getKey() : StatusOperation.CLEAR_FORCE_VOTE.getKey(),
                new Command[] { StatusCommand.REQUESTED_SUBSITE_NUMBER.generate(new Integer(index)) }));
    }

    /**
     * Follows the same flow as forceVoteAction, using the DISABLE_VOTE cell and its own popup
     * code.
     */
    private void disableVoteAction(SubsiteStateTable table, boolean disable, int index) {
        sessionSupplier.get().send(Task.of((status, results) -> {
            if ((status != 0) && ((boolean) table.getValueAt(index, Column.DISABLE_VOTE) != disable)) {
                 new ErrorPopup().display(-393220);
            }
        } , (disable) ? StatusOperation.SET_DISABLE_VOTE.getKey() : StatusOperation.CLEAR_DISABLE_VOTE.getKey(),
                new Command[] { StatusCommand.REQUESTED_SUBSITE_NUMBER.generate(new Integer(index)) }));
    }
}
