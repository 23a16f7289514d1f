/*
 * Shows a test and measurement frame holding one test pattern tab, built on the first selection
 * and reused afterwards. Opening the screen disables the alignment and local status menu items.
 * Closing while a test pattern is active first asks for confirmation; otherwise the frame is
 * hidden and those items are re-enabled. main places a separately built mode panel directly in a
 * plain JFrame.
 */
package css.device.cm.grv;

import css.core.screens.component.ServiceInternalFrame;
import css.core.util.popup.ConfirmationPopup;
import css.device.cm.grv.measurement.TestAndMeasurementModePanel;
import css.device.cm.grv.measurement.TestPatternPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import pnm.util.EngineUtilities;
import pnm.util.OperationHandlerIfc;

/**
 * This class used for display Test And Measurement information.
 */
public class TestAndMeasurementScreen implements OperationHandlerIfc {
    private static final String ASTRO_ANALOG_TEST_PATTERN_LABEL = "ASTRO/Analog Test Patterns";
    private String name = "Test And Measurement Screen";
    /**
     * Kept after the first init because closing only hides the frame; never reset to null.
     */
    private JInternalFrame frame;
    private JFrame testFrame;

    private void init() {
        if (frame == null) {
            TestPatternPanel testPatternPanel = new TestPatternPanel();
            TestAndMeasurementModePanel modePanel = new TestAndMeasurementModePanel();
            modePanel.add(ASTRO_ANALOG_TEST_PATTERN_LABEL, testPatternPanel);
            // The test pattern panel is both a tab and an observer of the mode panel.
            modePanel.registerObserver(testPatternPanel);
            InternalFrameAdapter closingWindowAdapter = new InternalFrameAdapter() {
                @Override
                public void internalFrameClosing(InternalFrameEvent e) {
                    // If a test is running, hideFrame runs only when the user confirms; when the
                    // user declines, the menu items stay disabled.
                    if (testPatternPanel.isTestActive()) {
                        ConfirmationPopup popup = new ConfirmationPopup();
                        popup.display("Test Pattern is running. Do you wish to close screen?");
                        if (popup.getStatus()) {
                            hideFrame(e);
                        }
                    } else {
                        hideFrame(e);
                    }
                }

                // Shared by both close paths, so hiding the frame and re-enabling the two menu
                // items always happen together.
                private void hideFrame(InternalFrameEvent e) {
                    e.getInternalFrame().setVisible(false);
                    EngineUtilities.getMainApplicationWindow().enableMenuItem("Alignment_Screen");
                    EngineUtilities.getMainApplicationWindow().enableMenuItem("Local_Status_Screen");
                }
            };
            frame = new ServiceInternalFrame(modePanel, name, closingWindowAdapter);
            frame.setBounds(0, 0, 715, 279);
        }
        // Runs on every selection, so the two other screens stay unavailable from the menu while
        // this one is shown.
        EngineUtilities.getMainApplicationWindow().disableMenuItem("Alignment_Screen");
        EngineUtilities.getMainApplicationWindow().disableMenuItem("Local_Status_Screen");
        frame.setVisible(true);
    }

    @Override
    public void operationSelected(String operation, Object data) {
        // Swing components are only created and shown on the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            init();
        } else {
            SwingUtilities.invokeLater(this::init);
        }
    }

    /**
     * This launcher has no internal frame and no close confirmation; closing the JFrame exits the
     * JVM.
     */
    public static void main(String[] args) {
        TestPatternPanel panel = new TestPatternPanel();
        TestAndMeasurementModePanel modePanel = new TestAndMeasurementModePanel();
        modePanel.add(ASTRO_ANALOG_TEST_PATTERN_LABEL, panel);
        modePanel.registerObserver(panel);
        TestAndMeasurementScreen screen = new TestAndMeasurementScreen();
        screen.testFrame = new JFrame();
        screen.testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        screen.testFrame.getContentPane().add(modePanel, BorderLayout.CENTER);
        SwingUtilities.invokeLater(() -> {
            screen.testFrame.pack();
            screen.testFrame.setVisible(true);
        });
    }
}
