/*
 * Builds an alignment frame once and shows it again on every later selection. The frame holds a
 * mode panel with three tabs: battery equalization, reference oscillator alignment and console
 * wireline alignment, the last combining an Rx and a Tx wireline component. The mode panel's start
 * task sends the start-session operation with two configuration commands and logs a warning when
 * the returned status is not zero. Opening the screen disables the test and measurement and local
 * status menu items; closing only hides the frame and re-enables them. The other two screens in
 * this package follow the same pattern for their own menu items.
 */
package css.device.cm.grv;

import css.core.screens.component.ServiceInternalFrame;
import css.core.service.session.Command;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.device.cm.grv.alignment.TxWirelineComponent;
import css.device.common.crossplatform.component.alignment.AlignmentModePanel;
import css.device.common.crossplatform.component.alignment.BatteryEqualizationInternalPanel;
import css.device.common.crossplatform.component.alignment.ReferenceOscillatorInternalPanel;
import css.device.common.crossplatform.component.alignment.RxWirelineComponent;
import css.device.common.crossplatform.component.alignment.WirelineSaveInternalPanel;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentCommandConfiguration;
import css.device.common.crossplatform.component.alignment.fsp.AlignmentOperation;
import css.device.common.crossplatform.component.mode.ModePanel;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import pnm.util.EngineUtilities;
import pnm.util.OperationHandlerIfc;

/**
 * This class used for display Alignment information.
 */
public class AlignmentScreen implements OperationHandlerIfc {
    private static final String BATTERY_EQUALIZATION_TAB_LABEL = "Battery Equalization";
    private static final String REFERENCE_OSCILLATOR_ALIGNMENT_TAB_LABEL = "Reference Oscillator Alignment";
    private static final String WIRELINE_ALIGNMENT_TAB_LABEL = "Console Wireline Alignment";
    private static final String RX_WIRELINE_BORDER_LABEL = "Rx (Output) Wireline Level Line 2 (1 kHz)";
    private static final String AUDIO_OUT_LEVEL_LABEL = "Console Audio Out Level";
    private String name = "Alignment Screen";
    private static final CssLogger LOG = CssLogger.getCssLogger(AlignmentScreen.class);
    /**
     * Built on the first init and kept afterwards, because closing only hides the frame and never
     * clears this field.
     */
    private JInternalFrame frame;

    private void init() {
        if (frame == null) {
            // Anonymous subclass whose only change is the task used to start the session.
            ModePanel modePanel = new AlignmentModePanel() {
                private static final long serialVersionUID = -3165439027424313781L;

                @Override
                public Task getStartTask() {
                    // The callback checks only the status: any nonzero value is logged as a
                    // warning, and the result is not used.
                    return Task.of((status, result) -> {
                        if (status != 0) {
                            LOG.warn("Real Time Status Session Error");
                        }
                    }, AlignmentOperation.START_SESSION.getKey(),
                            new Command[]{
                                    AlignmentCommandConfiguration.PROTOCOL_CONNECTION_TYPE.generate(Byte.valueOf((byte) 0)),
                                    AlignmentCommandConfiguration.TRANSMISSION_TYPE.generate(Byte.valueOf((byte) 0))
                            }
                    );
                }
            };
            BatteryEqualizationInternalPanel batteryEqualizationInternalPanel = new BatteryEqualizationInternalPanel();
            ReferenceOscillatorInternalPanel referenceOscillatorAlignmentInternalPanel = new ReferenceOscillatorInternalPanel();
            WirelineSaveInternalPanel wirelineAlignmentInternalPanel = new WirelineSaveInternalPanel() {
                private static final long serialVersionUID = -5210554659650623055L;
            };
            // Overrides only the two strings this screen shows: the border title and the label for
            // the Rx value.
            RxWirelineComponent rxWirelineComponent = new RxWirelineComponent<Void>() {
                private static final long serialVersionUID = 474268548229574641L;

                @Override
                protected String getBorderTitle() {
                    return RX_WIRELINE_BORDER_LABEL;
                }

                @Override
                protected String getRxValueLabel() {
                    return AUDIO_OUT_LEVEL_LABEL;
                }
            };
            TxWirelineComponent txWirelineComponent = new TxWirelineComponent<>();
            // Rx is added before Tx, so Rx comes first in the wireline panel.
            wirelineAlignmentInternalPanel.add(rxWirelineComponent);
            wirelineAlignmentInternalPanel.add(txWirelineComponent);
            // Tabs are added in this order: battery equalization, reference oscillator, wireline.
            modePanel.add(BATTERY_EQUALIZATION_TAB_LABEL, batteryEqualizationInternalPanel);
            modePanel.add(REFERENCE_OSCILLATOR_ALIGNMENT_TAB_LABEL, referenceOscillatorAlignmentInternalPanel);
            modePanel.add(WIRELINE_ALIGNMENT_TAB_LABEL, wirelineAlignmentInternalPanel);
            // Three components are registered as observers of the mode panel; the battery
            // equalization panel is added as a tab but is not registered.
            modePanel.registerObserver(referenceOscillatorAlignmentInternalPanel);
            modePanel.registerObserver(rxWirelineComponent);
            modePanel.registerObserver(txWirelineComponent);
            InternalFrameAdapter closingWindowAdapter = new InternalFrameAdapter() {
                @Override
                public void internalFrameClosing(InternalFrameEvent e) {
                    // The frame is hidden rather than disposed, so the same frame, with whatever
                    // state its panels hold, is shown again on the next selection.
                    e.getInternalFrame().setVisible(false);
                    EngineUtilities.getMainApplicationWindow().enableMenuItem("Test_And_Measurement_Screen");
                    EngineUtilities.getMainApplicationWindow().enableMenuItem("Local_Status_Screen");
                }
            };
            frame = new ServiceInternalFrame(modePanel, name, closingWindowAdapter);
            frame.setBounds(0, 0, 715, 565);
        }
        // These two calls run on every init, including when an existing frame is shown again; they
        // are undone only by the closing listener.
        EngineUtilities.getMainApplicationWindow().disableMenuItem("Test_And_Measurement_Screen");
        EngineUtilities.getMainApplicationWindow().disableMenuItem("Local_Status_Screen");
        frame.setVisible(true);
    }

    @Override
    public void operationSelected(String operation, Object data) {
        // init builds and shows Swing components, so it runs on the event dispatch thread,
        // directly or through invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            init();
        } else {
            SwingUtilities.invokeLater(this::init);
        }
    }
}
