/*
 * Shows a device's operating mode and lets the user switch it between Normal and Service through
 * one button. updateDeviceMode takes the read reply and maps its numeric mode to a GrvMode
 * constant. It hands that constant the screen's label and button, has it redraw them, and keeps
 * the instance id for later requests. The two inner rules share m_CurrMode and m_instanceId: each
 * fires only from the mode it expects and after the user confirms, builds a set request and locks
 * the window. Each rule's update then unlocks the window and passes the error code to
 * updateChangeModeDependencies.
 */
package css.device.cm.grv.mode;

import css.core.service.Message;
import css.core.service.MessageIfc;
import css.core.service.Rule;
import css.core.service.ScreenManager;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.service.SessionIfc;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;
import css.core.util.popup.Popup;
import css.device.common.screens.CommonModeScreen;

import javax.swing.JButton;
import javax.swing.JLabel;

import pnm.ui.PnmDialog;

public class GrvModeScreen extends CommonModeScreen {

    private final String FILE = "GrvModeScreen";
    private ErrorPopup m_errorPopup = new ErrorPopup();
    private static final CssLogger LOG = CssLogger.getCssLogger(GrvModeScreen.class);
    /**
     * Instance id read together with the mode, kept with a leading dot, so an id of 3 becomes
     * ".3"; both rules send it with their requests.
     */
    private String m_instanceId;

    /**
     * Last mode read from the device; both rules test it, so a successful updateDeviceMode must
     * have set it before either rule runs.
     */
    public GrvMode m_CurrMode;

    /**
     * Each constant pairs a device mode number with the label text and button state shown for it;
     * only NORMAL offers the change to Service, and only CONFIGURATION and SERVICE enable the
     * change to Normal.
     */
    public enum GrvMode {

        RESET(2) {

            @Override
            public void refreshButtons() {
                oText.setText("Reset");
                setButtonToNormal(false);
            }
        },
        CRITICAL_MALFUNCTION(3) {

            @Override
            public void refreshButtons() {
                oText.setText("Critical Malfunction");
                setButtonToNormal(false);
            }
        },

        CONFIGURATION(4) {

            @Override
            public void refreshButtons() {
                oText.setText("Configuration");
                setButtonToNormal(true);
            }
        },

        MAJOR_MALFUNCTION(5) {

            @Override
            public void refreshButtons() {
                oText.setText("Major Malfunction");
                setButtonToNormal(false);
            }
        },

        WARNING_MALFUNCTION(8) {

            @Override
            public void refreshButtons() {
                oText.setText("Warning Malfunction");
                setButtonToNormal(false);
            }
        },

        NORMAL(9) {

            @Override
            public void refreshButtons() {
                oText.setText("Normal");
                setButtonToService(true);
            }
        },

        INITIALIZATION(10) {

            @Override
            public void refreshButtons() {
                oText.setText("Initialization");
                setButtonToNormal(false);
            }
        },

        SERVICE(11) {

            @Override
            public void refreshButtons() {
                oText.setText("Service");
                setButtonToNormal(true);
            }
        },
        UNKNOWN(-1) {

            @Override
            public void refreshButtons() {
                oText.setText("Unknown");
                setButtonToNormal(false);
            }
        };

        private int iMode;
        /**
         * Label and button are held per constant, so setComponents must run before refreshButtons
         * or either set helper touches them.
         */
        public JLabel oText;
        public JButton oButton;

        public abstract void refreshButtons();

        GrvMode(int theMode) {

            iMode = theMode;
        }

        public void setComponents(JLabel newLabel, JButton newButton) {

            oText = newLabel;
            oButton = newButton;
        }

        public void setButtonToNormal(boolean bEnabled) {

            oButton.setText("Change To Normal Mode");
            oButton.setToolTipText("Set the Station in Normal Mode");
            oButton.setEnabled(bEnabled);
        }

        public void setButtonToService(boolean bEnabled) {

            oButton.setText("Change To Service Mode");
            oButton.setToolTipText("Set the Station in Service Mode");
            oButton.setEnabled(bEnabled);
        }

        /**
         * Linear scan by mode number; any number without a constant, such as 7, gives UNKNOWN,
         * while 9 gives NORMAL.
         */
        public static GrvMode getModeFor(int iMode) {

            for (GrvMode mode : GrvMode.values()) {

                if (iMode == mode.iMode) {
                    return mode;
                }
            }

            return GrvMode.UNKNOWN;
        }

        public int getMode() {

            return iMode;
        }
    }

    @Override
    public void updateDeviceMode(int nResponse, Integer[] mode, Integer[] instanceID) {
        // Unlocks first so the window is usable whatever the reply; only the first element of each
        // array is read.
        m_window.unlockWindow();

        if (nResponse != 0) {
            // A failed read shows the error popup only while the window is visible.
            if (m_window.isVisible()) {
                m_errorPopup.display("Unable to get device Mode from the device");
            }
        } else {
            m_instanceId = "." + instanceID[0];
            m_CurrMode = GrvMode.getModeFor(mode[0]);
            m_CurrMode.setComponents(m_deviceModeLbl, m_changeModeBtn);
            m_CurrMode.refreshButtons();
        }
    }

    @Override
    public void updateChangeModeDependencies(int nResponse) {

        // Zero means the change succeeded; any other value logs a warning and shows the coded
        // error popup.
        if (nResponse == 0) {
            ScreenManager.suspend(false);
        } else {
            LOG.warn("Unable to Change mode");
            // failed to change to new mode
            m_errorPopup.display(-327684);
        }
    }

    public class ChangeToNormalMode_Rule extends Rule {

        public boolean condition(SessionIfc objSession) {
            // Passes only from SERVICE or CONFIGURATION, the modes whose button reads Change To
            // Normal Mode, and then only if the user confirms.
            if (!(m_CurrMode.equals(GrvMode.SERVICE)) && !(m_CurrMode.equals(GrvMode.CONFIGURATION))) {
                return false;
            }
            // confirm change of mode
            return PnmDialog.confirm(m_window, Popup.getMessageString(-262161));
        }

        public MessageIfc getMessage(SessionIfc objSession) {
            Message msg = new Message();

            // The instance id parameter names which instance the requested state applies to; both
            // values are sent as strings with SET_OBJECTS.
            msg.addParameter("convCMGen2RequestedState.instanceId", String.class);
            msg.setParameterValue("convCMGen2RequestedState.instanceId", m_instanceId);

            msg.addParameter("convCMGen2RequestedState", String.class);
            msg.setParameterValue("convCMGen2RequestedState", Integer.toString(Mode.NORMAL.getMode()));
            msg.setProtocolKey(ServiceProtocolMultiplexer.SET_OBJECTS);

            // Locks the window while the request is pending, as for Service mode.
            m_window.lockWindow();

            return msg;
        }

        public boolean update(SessionIfc objSession, int iRule, MessageIfc msg) {
            // Unlocks the window locked in getMessage before reporting the result, and returns
            // true in every case.
            m_window.unlockWindow();
            updateChangeModeDependencies(msg.getError());
            return true;
        }
    }

    public class ChangeToServiceMode_Rule extends Rule {

        public boolean condition(SessionIfc objSession) {
            // Passes only from NORMAL after confirmation, so together with ChangeToNormalMode_Rule
            // at most one of the two rules matches any given mode.
            if (m_CurrMode.equals(GrvMode.NORMAL)) {
                // confirm change of mode
                return PnmDialog.confirm(m_window, Popup.getMessageString(-262161));
            }
            return false;
        }

        public MessageIfc getMessage(SessionIfc objSession) {
            Message msg = new Message();

            msg.addParameter("convCMGen2RequestedState.instanceId", String.class);
            msg.setParameterValue("convCMGen2RequestedState.instanceId", m_instanceId);

            msg.addParameter("convCMGen2RequestedState", String.class);
            msg.setParameterValue("convCMGen2RequestedState", Integer.toString(Mode.SERVICE.getMode()));
            msg.setProtocolKey(ServiceProtocolMultiplexer.SET_OBJECTS);

            // Locked here and unlocked again in update once the reply arrives.
            m_window.lockWindow();

            return msg;
        }

        public boolean update(SessionIfc objSession, int iRule, MessageIfc msg) {
            m_window.unlockWindow();
            updateChangeModeDependencies(msg.getError());
            return true;
        }
    }

}
