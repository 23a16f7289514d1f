package css.device.cm.grv.mode;

import css.core.service.ConditionRule;
import css.core.service.Rule;
import css.core.service.RuleIfc;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.service.SessionManager;
import css.core.util.CssLogger;
import css.device.common.screens.GenericScreenMaker;

public class GrvModeScreenMaker extends GenericScreenMaker {

    /**
     * The name here differs from the class name.
     */
    private static final String FILE = "CommonModeScreenMaker";
    private static final CssLogger LOG = CssLogger.getCssLogger(GrvModeScreenMaker.class);

    public GrvModeScreenMaker() {
        m_screenName = "Mode Screen";

        // registerAllRules casts m_gui back to GrvModeScreen, so it must stay that type.
        m_gui = new GrvModeScreen();
        m_screenSize_X = 300;
        m_screenSize_Y = 150;

        m_handle = this;

        /*
         * Command Handler Rules Table defines the messages to wait for and what to do when they are received
         */
        m_cmdHandlerRulesTable = new Object[][] { {
            new Integer(101), // Fsp key of message to wait for and process
            new String[] { "convCMGen2State", "convCMGen2InstanceID" }, new String[] {"Integer[]", "Integer[]"}, new Integer(ServiceProtocolMultiplexer.READ_OBJECTS),

        }, };

        m_guiListenerRulesTable = new Object[][] {
        // "INI", Fsp address, rule number, rule instances, popup listener name, popup key
            { "INI", new Integer(101), null, null, null, null, },

        };

        m_guiUpdaterRulesTable = new Object[][] { {
            // Fsp address, method name, parameters
            new Integer(101), "updateDeviceMode", new String[] { "-1" }, } };

    }

    @Override
    protected void registerAllRules(SessionManager sessionManager) {
        GrvModeScreen gui = (GrvModeScreen) m_gui;

        // The two rules are grouped in one ConditionRule on the same button; each rule's condition
        // checks the current mode.
        sessionManager.addRule(gui.getChangeModeButton(), new RuleIfc[] {new ConditionRule(new Rule[] { gui.new ChangeToNormalMode_Rule(), gui.new ChangeToServiceMode_Rule() }),});
    }
}
