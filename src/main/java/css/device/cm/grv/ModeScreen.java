/*
 * Builds the mode screen service through a GrvModeScreenMaker on the first selection and calls
 * initialize on that same maker for every later selection, keeping one maker per ModeScreen.
 */
package css.device.cm.grv;

import css.core.util.CssConstants;
import css.device.cm.grv.mode.GrvModeScreenMaker;

import pnm.util.OperationHandlerIfc;

/**
 * This class used for display Mode information.
 */
public class ModeScreen implements OperationHandlerIfc, CssConstants {
    private GrvModeScreenMaker grvModeScreenMaker;

    @Override
    public void operationSelected(String operation, Object data) {
        if (grvModeScreenMaker == null) {
            grvModeScreenMaker = new GrvModeScreenMaker();
            grvModeScreenMaker.buildService();
        } else {
            grvModeScreenMaker.initialize();
        }
    }
}
