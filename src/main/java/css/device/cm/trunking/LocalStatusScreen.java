/*
 * Opens one internal frame holding the local status content when the operation is selected, and
 * builds it on the Swing event thread. The frame reference is kept between selections, so a later
 * selection shows the existing frame again. Closing the frame hides it, disposes it and clears the
 * reference, so the next selection builds a new one.
 */
package css.device.cm.trunking;

import css.core.screens.component.ServiceInternalFrame;
import css.device.cm.trunking.localstatus.LocalStatusContent;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import pnm.util.OperationHandlerIfc;

public class LocalStatusScreen implements OperationHandlerIfc
{
    private ServiceInternalFrame<LocalStatusContent> frame;

    public void operationSelected(String activityID, Object selection)
    {
        // Swing components must be created on the event dispatch thread, so a call from any other
        // thread is queued with invokeLater instead of running init directly.
        if (SwingUtilities.isEventDispatchThread())
        {
            init();
        }
        else
        {
            SwingUtilities.invokeLater(this::init);
        }
    }

    private void init()
    {
        InternalFrameAdapter frameAdapter = new InternalFrameAdapter()
        {
            @Override
            public void internalFrameClosing(InternalFrameEvent frameEvent)
            {
                JInternalFrame frame = frameEvent.getInternalFrame();
                frame.setVisible(false);
                frame.dispose();
                // Clearing the field makes the next init build a fresh frame rather than show a
                // disposed one again.
                LocalStatusScreen.this.frame = null;
            }
        };

        // A frame that is still open is shown again instead of a second one.
        if (frame != null)
        {
            frame.setVisible(true);
            return;
        }
        frame = new ServiceInternalFrame<>(new LocalStatusContent(), "Local Status Screen", frameAdapter);
        frame.setBounds(0, 0, 750, 866);
        frame.setVisible(true);
    }
}
