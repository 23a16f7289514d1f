/*
 * Shows the local status tabbed pane in an internal frame that is built on the first selection and
 * reused afterwards. While the frame is showing, the test and measurement and alignment menu items
 * are disabled. The closing listener hides the frame and re-enables those two items. main puts a
 * separate tabbed pane into a plain JFrame for running the view on its own, outside the menu.
 */
package css.device.cm.grv;

import css.core.screens.component.ServiceInternalFrame;
import css.device.cm.grv.localstatus.LocalStatusTabbedPane;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import pnm.util.EngineUtilities;
import pnm.util.OperationHandlerIfc;

/**
 * This class used for display LocalStatus information.
 */
public class LocalStatusScreen implements OperationHandlerIfc {
    private String screenName = "Local Status Screen";
    /**
     * Never set back to null, since the closing listener only hides the frame; later selections
     * reuse the same tabbed pane.
     */
    private JInternalFrame frame;
    private JFrame testFrame;

    private void init() {
        if (frame == null) {
            InternalFrameAdapter closingWindowAdapter = new InternalFrameAdapter() {
                @Override
                public void internalFrameClosing(InternalFrameEvent e) {
                    // Hiding keeps the frame for reuse, and the two menu items disabled in init
                    // are enabled again here.
                    e.getInternalFrame().setVisible(false);
                    EngineUtilities.getMainApplicationWindow().enableMenuItem("Test_And_Measurement_Screen");
                    EngineUtilities.getMainApplicationWindow().enableMenuItem("Alignment_Screen");
                }
            };
            frame = new ServiceInternalFrame(new LocalStatusTabbedPane(), screenName, closingWindowAdapter);
            frame.setBounds(0, 0, 730, 866);
        }
        // Runs on every selection, whether the frame is new or reused, so the two menu items stay
        // disabled while this screen is open.
        EngineUtilities.getMainApplicationWindow().disableMenuItem("Test_And_Measurement_Screen");
        EngineUtilities.getMainApplicationWindow().disableMenuItem("Alignment_Screen");
        frame.setVisible(true);
    }

    @Override
    public void operationSelected(String operation, Object data) {
        // Swing work is kept on the event dispatch thread; calls from other threads are queued
        // with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            init();
        } else {
            SwingUtilities.invokeLater(this::init);
        }
    }

    /**
     * The standalone JFrame exits the JVM when it is closed and touches no menu items.
     */
    public static void main(String[] args) {
        LocalStatusScreen screen = new LocalStatusScreen();
        LocalStatusTabbedPane panel = new LocalStatusTabbedPane();

        screen.testFrame = new JFrame();
        screen.testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        screen.testFrame.getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
        SwingUtilities.invokeLater(() -> {
            screen.testFrame.pack();
            screen.testFrame.setVisible(true);
        });
    }
}
