package css.core.appservices.fas;

import css.core.util.CSSException;
import css.core.util.CssLogger;
import css.core.util.popup.ErrorPopup;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pnm.ui.UIWindow;
import pnm.util.EngineUtilities;
import pnm.util.OperationHandlerIfc;

/**
 * Handles the File menu's Open_Archive and Save_Archive operations: asks for the .cpl file with a
 * file chooser and opens or saves it through ArchivingServices.
 */
public class ArchiveMenuHandler implements OperationHandlerIfc {

	private static final CssLogger LOG = CssLogger.getCssLogger(ArchiveMenuHandler.class);
	/** Operation name of opening an archive */
	public static final String OPEN_ARCHIVE = "Open_Archive";
	/** Operation name of saving an archive */
	public static final String SAVE_ARCHIVE = "Save_Archive";
	/** Archive file extension */
	public static final String EXTENSION = "cpl";

	/** Last folder used, so the chooser opens there again */
	private File m_lastFolder = null;

	/**
	 * Called when a menu item is selected.
	 * @param operationName Open_Archive or Save_Archive
	 * @param sourceApplication window that generated the event
	 */
	public void operationSelected(String operationName, Object sourceApplication) {
		LOG.enter("operationSelected", operationName);
		// Any other source gives a null parent, and the chooser is then placed without an owner
		// window.
		Component parent = sourceApplication instanceof Component ? (Component) sourceApplication : null;
		if (OPEN_ARCHIVE.equalsIgnoreCase(operationName)) {
			File file = choose(parent, false);
			if (file != null) {
				try {
					ArchivingServices.open(file.getAbsolutePath());
					setStatusText("Opened archive " + file.getName());
				} catch (CSSException ex) {
					LOG.error("operationSelected - Unable to open " + file, ex);
					new ErrorPopup().display("Unable to open the archive " + file.getName() + ": " + toText(ex));
				}
			}
		} else if (SAVE_ARCHIVE.equalsIgnoreCase(operationName)) {
			File file = choose(parent, true);
			if (file != null) {
				// The extension check ignores case: "a.CPL" is kept as it is, while "config"
				// becomes "config.cpl".
				if (!file.getName().toLowerCase().endsWith("." + EXTENSION)) {
					file = new File(file.getPath() + "." + EXTENSION);
				}
				try {
					ArchivingServices.save(file.getAbsolutePath());
					setStatusText("Saved archive " + file.getName());
				} catch (CSSException ex) {
					LOG.error("operationSelected - Unable to save " + file, ex);
					new ErrorPopup().display("Unable to save the archive " + file.getName() + ": " + toText(ex));
				}
			}
		} else {
			LOG.warn("operationSelected - No such operation: " + operationName);
		}
		LOG.exit("operationSelected");
	}

	/**
	 * Shows the file chooser.
	 * @return the chosen file, or null when cancelled
	 */
	private File choose(Component parent, boolean save) {
		// A null folder (the first use) opens the chooser in the user's default folder.
		JFileChooser chooser = new JFileChooser(m_lastFolder);
		chooser.setFileFilter(new FileNameExtensionFilter("Configuration archive (*." + EXTENSION + ")", EXTENSION));
		int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		// A cancel, an error or an approve with no selection all count as no choice.
		if (answer != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return null;
		}
		// The remembered folder changes only on an approved choice.
		m_lastFolder = chooser.getSelectedFile().getParentFile();
		return chooser.getSelectedFile();
	}

	/**
	 * Message keys such as "unable_to_save_to_read_only_file" read as plain words.
	 */
	private static String toText(CSSException ex) {
		String message = ex.getMessage();
		// "unable_to_save_to_read_only_file" becomes "unable to save to read only file". A null
		// message falls back to the exception's own text.
		return message == null ? ex.toString() : message.replace('_', ' ');
	}

	private static void setStatusText(String text) {
		UIWindow window = EngineUtilities.getMainApplicationWindow();
		if (window != null) {
			window.setStatusText(text);
		}
	}
}
