package pnm.ui;

import pnm.util.PnmLogger;
import pnm.util.Translator;

/**
 * This class is a wrapper for handling the PNM splash screen.
 */
public class PnmSplash {
    private static final PnmLogger LOG = PnmLogger.getPnmLogger(PnmSplash.class);

    /** Holds the splash screen */
    private static CssSplashScreen c_oSplashScreen = null;
	
    /**
     * Creates the splash screen with the appropriate information.
     * 
     * @param p_sTitle title of the splash screen.
     * @param p_sVersionInfo comments to be displayed under the version number.
     * @param p_sCopyright Copyright information.
     * @param p_sBackground The file to be used for this splash screen.
     */
	public static void create(String p_sTitle, String p_sVersionInfo, String p_sCopyright,
							String p_sBackground) {
		LOG.enter("create", p_sTitle, p_sVersionInfo, p_sCopyright, p_sBackground);

        c_oSplashScreen = new CssSplashScreen(p_sTitle, p_sVersionInfo, p_sCopyright, p_sBackground);   
		
		LOG.exit("create");
	}

	/**
	 * Updates the splash screen's text (and progress) as indicated

	 * @param p_sMessage The message to be displayed
	 * @param p_nStep The percentage value indicating the progress made to this point
	 */
	public static void update(String p_sMessage, int p_nStep) {
		LOG.enter("update", p_sMessage, Integer.toString(p_nStep));

		// Update and destroy are no-ops before create or after removeSplash.
		if (c_oSplashScreen != null) {
            c_oSplashScreen.updateProgressBar(Translator.defaultTranslate(0, p_sMessage), p_nStep);
		}
		
		LOG.exit("update");
	}
	
	/**
	 * Disposes the frame but keeps the reference; removeSplash must follow to drop it, and update
	 * after destroy still reaches the disposed screen.
	 */
	public static void destroy() {
		LOG.enter("destroy");
		
        if (c_oSplashScreen != null) {
            c_oSplashScreen.disposeFrame();
        }

		LOG.exit("destroy");
	}

	public static void removeSplash(){
		LOG.enter("removeSplash");
		c_oSplashScreen = null;
		LOG.exit("removeSplash");
	}
}
