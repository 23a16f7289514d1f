/*
 * Shows the local status view in an internal frame when its operation is selected, and offers a
 * standalone launcher in main. operationSelected moves the work onto the Swing event dispatch
 * thread, where init either makes the existing frame visible again or builds a new
 * ServiceInternalFrame around a fresh LocalStatusContent. The closing listener disposes the frame
 * and clears the frame field, so the next selection builds new content rather than reusing the old
 * one.
 */
package css.device.cm.conv;

import css.core.screens.component.ServiceInternalFrame;
import css.device.cm.conv.localstatus.LocalStatusContent;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import pnm.util.OperationHandlerIfc;

/**
 * This class used for display Localstatus information.
 */
public class LocalStatusScreen implements OperationHandlerIfc {
    private String screenName = "Local Status Screen";
    /**
     * Null whenever no frame is open; set by init and reset by the closing listener.
     */
    private JInternalFrame frame;
    private JFrame testFrame;

    /**
     * Builds the frame, or shows again the one that is still open.
     */
    private void init() {
        if (frame != null) {
            frame.setVisible(true);
            return;
        }
        InternalFrameAdapter closingWindowAdapter = new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                // This local variable hides the field, which is why the field is reached below
                // through LocalStatusScreen.this.
                JInternalFrame frame = e.getInternalFrame();
                frame.setVisible(false);
                frame.dispose();
                // Clearing the field makes the next init build a new frame instead of calling
                // setVisible on a disposed one.
                LocalStatusScreen.this.frame = null;
            }
        };
        frame = new ServiceInternalFrame(new LocalStatusContent(), screenName, closingWindowAdapter);
        frame.setBounds(0, 0, 730, 866);
        frame.setVisible(true);
    }

    @Override
    public void operationSelected(String operation, Object data) {
        // init creates and shows Swing components, so it only runs on the event dispatch thread;
        // other callers queue it with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            init();
        } else {
            SwingUtilities.invokeLater(this::init);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The screen object here only carries the test frame; its internal frame is never built on
        // this path.
        LocalStatusScreen screen = new LocalStatusScreen();
        LocalStatusContent panel = new LocalStatusContent();

        screen.testFrame = new JFrame();
        screen.testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        screen.testFrame.getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
        SwingUtilities.invokeLater(() -> {
            screen.testFrame.pack();
            screen.testFrame.setVisible(true);
        });
    }
}
