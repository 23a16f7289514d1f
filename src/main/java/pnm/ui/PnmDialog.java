package pnm.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import pnm.config.misc.Constants;
import pnm.util.PnmLogger;
import pnm.util.Translator;

/**
 * This is a utility class that contains utility methods.
 * 
 * 
 */
public class PnmDialog implements Constants {
	private static final PnmLogger LOG = PnmLogger.getPnmLogger(PnmDialog.class);

	/**
	 * When true, every dialog method logs the message and returns without showing anything, so
	 * confirmations yield false and input yields null.
	 */
	private static boolean c_batchMode = false;

	/**
	 * When set, info, warning and error route through it instead of JOptionPane; confirmations and
	 * input dialogs never use it.
	 */
	private static PnmDialogDispatcher c_oDispatcher = null;
	
    /**
     * Shared by all dialog methods so only one of them shows at a time; most callers use tryLock
     * and give up rather than wait.
     */
    private static final ReentrantLock c_oDialogLock = new ReentrantLock();
    
    private static BufferedImage _aboutBoxImage = null;
    
    private static BufferedImage _closeImage = null;
    
    private static JPanel _aboutBoxPanel = null;
    
    private static JFrame _frame = null;
    
    private static int _xCloseIconMove = 11;
    private static int _yCloseIconMove = 5;
    private static int _xMargin = 30;
    

	/**
	 * Set once the about frame is shown and cleared by Escape or the close icon, so a second call
	 * reshows the existing frame instead of rebuilding it.
	 */
	private static boolean _aboutOpened = false;
	
	/**
	 * The hit box for the "Legal Notices" text is fixed in pixels and must be kept in step with
	 * the font and string drawn in drawAboutBox.
	 */
	private static int _hyperLinkWidth = 76;
	private static int _hyperLinkHeight = 14;
	/**
	 * Shared by the drawn text baseline and the click test, so moving one without the other breaks
	 * the link.
	 */
	private static int _yHyperLinkPosition = 370;
	
	private static MouseAdapter _adapter = new ActionMouseAdapter();

	public static enum DialogOption {
		YES_OR_OK_OPTION(0),
		NO_OPTION(1),
		CANCEL_OPTION(2),
		CLOSED_OPTION(-1),
		BATCH_MODE(-2),
		/**
		 * Negative codes never come back from JOptionPane; they let callers tell batch mode and a
		 * busy lock apart from a user choice.
		 */
		DIALOG_LOCKED(-3);
		 
		/**
		 * Filled by the static block below, which runs after all constants exist; duplicate codes
		 * would leave only the last constant reachable.
		 */
		private static final Map<Integer, DialogOption> codeToEnum =
		    new HashMap<Integer, DialogOption>();
		
		public static DialogOption fromString(String name) {
			return valueOf(name);
		}
		 
		/**
		 * Returns null for a code with no constant.
		 */
		public static DialogOption fromCode(int code) {
		    return codeToEnum.get(code);
		}
		 
		static {
		    for (DialogOption dialogOption : DialogOption.values()) {
		        codeToEnum.put(dialogOption.getCode(), dialogOption);
		    }
		}
		 
		private int code;
		 
		DialogOption(int code) {
		    this.setCode(code);
		}
		 
		private int getCode() {
		    return code;
		}
		 
		private void setCode(int code) {
			this.code = code;
		}

		public String toString() {
			return name();
		}
	}

    /**
     * Opens an OK/Cancel dialog with a message.
     * This method uses Translator to translate messages.
     * 
     * @param owner Must be a component or a component of a component.
     *              The dialog window will be a child of the containing window.
     * @param message confirmation message
     * @return true if the user selects OK; false otherwise
     */
	public static boolean confirm(Object owner, String message) {
		boolean confirmed = false;
		LOG.enter("confirm", owner, message);
		if (c_batchMode) {
			LOG.error("confirm - Cannot Confirm: " + Translator.defaultTranslate(0, message));
			LOG.exit("confirm", false);
			
			return confirmed;
		}
		// tryLock instead of lock: if another dialog is open, the call returns false at once
		// without asking the user.
		if (c_oDialogLock.tryLock()) {
		try {
				int ok = JOptionPane.showConfirmDialog(getParentDialogWindow(owner),
						Translator.defaultTranslate(0, message),
						Translator.defaultTranslate(0, "Confirmation"), JOptionPane.OK_CANCEL_OPTION);
				confirmed = (ok == JOptionPane.YES_OPTION);
		} catch (Exception e) {// Just in case something goes wrong with dialogs
				LOG.error("Confirm dialog exception: ", e);
			} finally {
				c_oDialogLock.unlock();
			}
		} else {
			LOG.warn("Confirm dialog warning: the lock is already held by another thread");
		}
		LOG.exit("confirm");
		
		return confirmed;
	}

	public static boolean confirm(Object owner, JLabel label) {
		boolean confirmed = false;
		LOG.enter("confirm", owner, label);
		if (c_batchMode) {
			LOG.error("confirm - Cannot Confirm: " + label.getText());
			LOG.exit("confirm", false);
			
			return confirmed;
		}
		// Unlike the other methods this one blocks until the lock is free, so it waits behind any
		// open dialog.
		c_oDialogLock.lock();
		try {
			int ok = JOptionPane.showConfirmDialog(getParentDialogWindow(owner),
					label,
					Translator.defaultTranslate(0, "Confirmation"), JOptionPane.OK_CANCEL_OPTION);
			confirmed = (ok == JOptionPane.YES_OPTION);
		} catch (Exception e) {// Just in case something goes wrong with dialogs
			LOG.error("Confirm dialog exception: ", e);
		} finally {
			c_oDialogLock.unlock();
		}
		LOG.exit("confirm");
		return confirmed;
	}

    /**
     * Opens a Yes/No dialog with a message.
     * This method uses Translator to translate messages.
     * 
     * @param owner Must be a JFrame or a Component belonging to a JFrame.
     *              The dialog window will be a child of the containing window.
     * @param message confirmation message
     * @param title dialog title
     * @return true if the user selects yes; false otherwise
     */
	public static boolean showYesNoDialog(Object owner, String message, String title) {
		boolean confirmed = false;
		if (c_batchMode) {
			LOG.error("showYesNoDialog - Cannot Confirm: " + Translator.defaultTranslate(0, message));
			return confirmed;
		}
		if (c_oDialogLock.tryLock()) {
		try {
				int ok = JOptionPane.showConfirmDialog(getParentDialogWindow(owner), Translator.defaultTranslate(0, message),
						Translator.defaultTranslate(0, title), JOptionPane.YES_NO_OPTION);
				confirmed = (ok == JOptionPane.YES_OPTION);
		} catch (Exception e) {// Just in case something goes wrong with dialogs
				LOG.error("showYesNoDialog dialog exception: ", e);
			} finally {
				c_oDialogLock.unlock();
			}
		} else {
			LOG.warn("showYesNoDialog dialog warning: the lock is already held by another thread");
		}
		return confirmed;
	}

	/**
     * Opens a Yes/No dialog with a message. returns code from DialogOption enum
     * This method uses Translator to translate messages.
     * 
     * 
     * @param owner Must be a JFrame or a Component belonging to a JFrame.
     *              The dialog window will be a child of the containing window.
     * @param message confirmation message
     * @param title dialog title
     * @return the DialogOption matching the user's choice, BATCH_MODE in batch mode,
     *         DIALOG_LOCKED if another dialog holds the lock
     */
	public static DialogOption showYesNoDialogWithBreakOps(Object owner, String message, String title) {
		if (c_batchMode) {
			LOG.error("showYesNoDialogWithBreakOps - Cannot Confirm: " + Translator.defaultTranslate(0, message));
			return DialogOption.BATCH_MODE;
		}
		if (c_oDialogLock.tryLock()) {
		try {
				// A closed window gives -1 and maps to CLOSED_OPTION; YES_NO dialogs give 0 or 1,
				// so the lookup does not return null for those.
				return DialogOption.fromCode( JOptionPane.showConfirmDialog(getParentDialogWindow(owner),
						Translator.defaultTranslate(0, message),
	 					Translator.defaultTranslate(0, title),
	 					 JOptionPane.YES_NO_OPTION));
				
		} catch (Exception e) {// Just in case something goes wrong with dialogs
				LOG.error("showYesNoDialogWithBreakOps dialog exception: ", e);
				// Any failure while showing the dialog is reported as if the user closed it.
				return DialogOption.CLOSED_OPTION;
			} finally {
				c_oDialogLock.unlock();
			}
		} else {
			LOG.warn("showYesNoDialogWithBreakOps dialog warning: the lock is already held by another thread");
			return DialogOption.DIALOG_LOCKED;
		}
	}

	/**
     * Creates a dialog that displays an input value to the user.
     * 
     * @param owner Must be a component or a component of a component.
     *              The dialog window will be a child of the containing window.
     * @param message confirmation message
     * @param title dialog title
     * @param options the parameter values to offer as selections to the user
     */
	public static String showInputDialog(Object owner, String message, String title, String[] options, String selectionDefault) {
		String result = null;
		if (c_batchMode) {
			// Both batch mode and a held lock leave the result null, the same as the user
			// cancelling.
			LOG.error("showYesNoDialog - Cannot Confirm: " + Translator.defaultTranslate(0, message));
		} else if (c_oDialogLock.tryLock()) {
			try {
				result = (String)(JOptionPane.showInputDialog(getParentDialogWindow(owner),
														Translator.defaultTranslate(0, message),
														Translator.defaultTranslate(0, title),
														JOptionPane.QUESTION_MESSAGE,
														null,
														options,
														selectionDefault));
			} catch (Exception e) {// Just in case something goes wrong with dialogs
				LOG.error("showInputDialog dialog exception: ", e);
			} finally {
				c_oDialogLock.unlock();
			}
		} else {
			LOG.warn("showInputDialog dialog warning: the lock is already held by another thread");
		}
		return result;
	}

    /**
     * Displays an informational dialog.
     * @param owner Must be a component or a component of a component.
     * The dialog window will be a child of the containing window.
     * @param message informational message to display.
     */
    public static void info(Object owner, String message) {
        LOG.enter("info", owner, message);
        if (c_batchMode) {
            LOG.error("info - Information: " + Translator.defaultTranslate(0, message));
        } else if (null != c_oDispatcher) {
            c_oDispatcher.dispatchInfo(Translator.defaultTranslate(0, message));
        } else if (c_oDialogLock.tryLock()) {
            try {
                JOptionPane.showMessageDialog(getParentDialogWindow(owner),
                        Translator.defaultTranslate(0, message),
                        Translator.defaultTranslate(0, "Information"), JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {// Just in case something goes wrong with dialogs
                LOG.error("Info dialog exception: ", e);
            } finally {
                c_oDialogLock.unlock();
            }
        } else {
            LOG.warn("Info dialog warning: the lock is already held by another thread");
        }
        LOG.exit("info");
    }

	public static void warning(Object owner, String message) {
		warning(owner, message, true);
	}

	public static void warning(Object owner, String message, boolean isModal) {

		if (c_batchMode) {
			LOG.error("warning - " + Translator.defaultTranslate(0, message));
        } else if (null != c_oDispatcher) {
            // isModal only matters to the dispatcher; the JOptionPane path below is always modal.
            c_oDispatcher.dispatchWarning(Translator.defaultTranslate(0, message), isModal);
        } else if (c_oDialogLock.tryLock()) {
            try {
                JOptionPane.showMessageDialog(getParentDialogWindow(owner),
                        Translator.defaultTranslate(0, message),
                        Translator.defaultTranslate(0, "Warning"), JOptionPane.WARNING_MESSAGE);
            } catch (Exception e) {// Just in case something goes wrong with dialogs
                LOG.error("Warning dialog exception: ", e);
            } finally {
                c_oDialogLock.unlock();
            }
		} else {
			LOG.warn("Warning dialog warning: the lock is already held by another thread");
		}
	}
	
	/**
	 * In order for the dialog window to be a child of the containing window, we need to get at that containing window.
	 */
	private static Component getParentDialogWindow(Object owner) {
		// Throws ClassCastException for an owner that is not a Component; a null owner gives null,
		// which centres the dialog on the screen.
		Component result = (Component)owner; 
		if (owner instanceof UIInternalFrame) {
			UIInternalFrame uiinternal = (UIInternalFrame)owner;
			// An internal frame with an associated window is replaced by that window's
			// JInternalFrame so the dialog is parented to what the user sees.
			if (uiinternal.getAssociatedNewGuiWnd() != null) {
				result = uiinternal.getAssociatedNewGuiWnd().getJInternalFrame();
			}
		}
		return result;
	}
	
	public static void error(Object owner, String message) {
        LOG.enter("error", owner, message);
        if (c_batchMode) {
            LOG.error("error - " + Translator.defaultTranslate(0, message));
        } else if (null != c_oDispatcher) {
            c_oDispatcher.dispatchError(Translator.defaultTranslate(0, message));
        } else if (c_oDialogLock.tryLock()) {
            try {
                JOptionPane.showMessageDialog(getParentDialogWindow(owner),
                        Translator.defaultTranslate(0, message),
                        Translator.defaultTranslate(0, "Error"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {// Just in case something goes wrong with dialogs
                LOG.error("Error dialog exception: ", e);
            } finally {
                c_oDialogLock.unlock();
            }
        } else {
            LOG.warn("Error dialog warning: the lock is already held by another thread");
        }
        LOG.exit("error");
	}

	public static void about(Object owner, String presentationName, String version, String copyright, String vendorName, String applicationImageName,
			boolean nosplash) {
		// Reopening reuses the frame built on the first call, so text passed in later calls is
		// ignored until the frame is closed.
		if (_aboutOpened){
			if (_frame != null){
				_frame.setLocationRelativeTo(getParentDialogWindow(owner));
				_frame.setVisible(true);
			}
			return;
		}
		LOG.enter("about", owner, presentationName, version, copyright, vendorName,
				applicationImageName, nosplash);

		// If either image fails to load it stays at its previous value; on a first call that is
		// null and the sizing below throws.
		try {
			_aboutBoxImage = ImageIO.read(new File(UIConstants.IMAGES_DIR + "splash_screen.png"));
			_closeImage = ImageIO.read(new File(UIConstants.IMAGES_DIR + "close.png"));
		} catch (IOException e) {
			LOG.warn("Cannot read about box images",e);
		}

		// The panel captures the arguments and repaints them on each paint, so the drawing depends
		// on the static images staying loaded.
		_aboutBoxPanel = new JPanel(){
			private static final long serialVersionUID = -5315708206715529595L;

			protected void paintComponent(Graphics g){
				super.paintComponent(g);
				drawAboutBox(g, presentationName, version, copyright);
			}
		};
		_aboutBoxPanel.setPreferredSize(new Dimension(_aboutBoxImage.getWidth(), _aboutBoxImage.getHeight()));
		_aboutBoxPanel.setName(version);
		initFrame();
		
		_frame.setLocationRelativeTo(getParentDialogWindow(owner));
		_frame.setVisible(true);
		_aboutOpened = true;
		LOG.exit("about");
	}

	private static void initFrame() {
		_frame = new JFrame();
		_frame.setUndecorated(true);
		_frame.getContentPane().add(_aboutBoxPanel);
		_frame.setName("About");
		_frame.pack();
		_frame.setResizable(false);
		// Initial centring on the screen; about() then moves the frame relative to the owner,
		// which overrides this.
		_frame.setLocation((UIConstants.SCREEN_WIDTH/2 - _aboutBoxPanel.getSize().width/2), 
				(UIConstants.SCREEN_HEIGHT/2 - _aboutBoxPanel.getSize().height/2));

		// The frame is undecorated, so this adapter supplies the only mouse close control and the
		// link handling.
		_frame.addMouseListener(_adapter);
		_frame.addMouseMotionListener(_adapter);
		// Handling Key Event
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction(){
			private static final long serialVersionUID = 1134853279429787036L;
			public void actionPerformed(ActionEvent ae){ 
				_frame.dispose(); 
				_aboutOpened = false;
			}
		};
		// Escape must do the same as clicking the close icon, clearing _aboutOpened so the next
		// about() builds a fresh frame.
		_frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "ESCAPE");
		_frame.getRootPane().getActionMap().put("ESCAPE", escapeAction);
	}

	private static void drawAboutBox(Graphics g, String presentationName, String version, String copyright) {
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				               RenderingHints.VALUE_ANTIALIAS_ON);
		g2.drawImage(_aboutBoxImage, 0, 0, null);
		
		// Places the close icon _xCloseIconMove pixels from the right edge and _yCloseIconMove
		// from the top; isCursorInsideCloseField tests the same rectangle.
		g2.drawImage(_closeImage,
				_aboutBoxImage.getWidth()-_closeImage.getWidth()-_xCloseIconMove, _yCloseIconMove , null);
		int fontStyle = Font.PLAIN;
		Font dataFont = new Font("Arial", fontStyle, 18);
		g2.setFont(dataFont);
		int y = 150;
		g2.drawString(presentationName, _xMargin, y);
		// Each newline in version gives one more line 20 pixels lower, starting at y 170; many
		// lines run into the text block at 270.
		for (String line : version.split("\n")) {
			y += 20;
			g2.drawString(line, _xMargin, y);
		}

		Font textFont = new Font("Arial", fontStyle, 12);
		g2.setFont(textFont);
		g2.setColor(Color.WHITE);
		int topText = 270;
		int topInterval = 12;
		g2.drawString("Warning: This computer program is protected by copyright law and international treaties.", _xMargin, topText);
		g2.drawString("Unauthorized reproduction or distribution of this program, or any portion of it, may result in", _xMargin,
				topText + topInterval);
		g2.drawString("severe civil and criminal penalties, and will be prosecuted to the maximum extent of the law.", _xMargin,
				topText + 2*topInterval);
		g2.drawString("Copyright " + copyright + " Example Corp. All Rights Reserved.", _xMargin,	370);
		AttributedString as = new AttributedString("Legal Notices");
		as.addAttribute(TextAttribute.FONT, textFont);
		as.addAttribute(TextAttribute.UNDERLINE , TextAttribute.UNDERLINE_ON);
		
		// Right-aligned so the text starts _hyperLinkWidth plus _xMargin pixels from the image's
		// right edge, matching the click box.
		g2.drawString(as.getIterator(), _aboutBoxImage.getWidth() - _xMargin - _hyperLinkWidth, _yHyperLinkPosition);
	}

	public static void setBatchMode() {
		LOG.enter("setBatchMode");
		c_batchMode = true;
		LOG.exit("setBatchMode");
	}

	public static void setGUIMode() {
		LOG.enter("setGUIMode");
		c_batchMode = false;
		LOG.exit("setGUIMode");
	}

    public static PnmDialogDispatcher getDispatcher() {
        LOG.enter("getDispatcher");
        LOG.exit("getDispatcher");
        return c_oDispatcher;
    }

	/**
	 * Synchronized here but the field is read unsynchronized by the dialog methods and
	 * getDispatcher.
	 */
	public static synchronized void setDispatcher(PnmDialogDispatcher p_oDispatcher) {
        LOG.enter("setDispatcher", p_oDispatcher);
        
        c_oDispatcher = p_oDispatcher;

        LOG.exit("setDispatcher");
	}
	
	private static class ActionMouseAdapter extends MouseAdapter{
		public void mouseClicked(MouseEvent mEvent){
			if (isCursorInsideCloseField(mEvent.getX(), mEvent.getY())){
				_frame.dispose();
				_aboutOpened = false;
				
			}
			if (isCursorInsideHyperLinkField(mEvent.getX(), mEvent.getY())){
				// The link points at pnm.help.legalnotices resolved against pnm.help.dir, which
				// defaults to the working directory.
				String helpHome = System.getProperty("pnm.help.dir", ".");
				String helpLegal = System.getProperty("pnm.help.legalnotices");
				String path = "";
				try {
					// If canonicalisation fails, path stays empty and the runner still starts with
					// it.
					path = new File(helpHome, helpLegal).getCanonicalPath();
				} catch (IOException ioex) {
					LOG.error("Cannot not create link for Legacy Notices");
				}
				new LinkRunner(path).execute();
			}
		}
		
		public void mouseMoved(MouseEvent mEvent){
			
			if (isCursorInsideHyperLinkField(mEvent.getX(), mEvent.getY())){
				mEvent.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				mEvent.getComponent().setCursor(Cursor.getDefaultCursor());
			}
		}
		
		/**
		 * Coordinates are relative to the frame, which matches image coordinates because the panel
		 * fills the undecorated frame at its origin.
		 */
		private boolean isCursorInsideCloseField(int xMouse, int yMouse){
			return xMouse >= _aboutBoxImage.getWidth() - _closeImage.getWidth() - _xCloseIconMove &&
					xMouse <= _aboutBoxImage.getWidth() - _xCloseIconMove &&
			        yMouse >= _yCloseIconMove &&
			        yMouse <= _closeImage.getHeight() + _yCloseIconMove;
		}
		
		/**
		 * The box reaches 2 pixels below the baseline and _hyperLinkHeight plus 2 above it,
		 * covering the underline and ascenders.
		 */
		private boolean isCursorInsideHyperLinkField(int xMouse, int yMouse){
			return xMouse >= _aboutBoxImage.getWidth() - _xMargin - _hyperLinkWidth &&
				xMouse <= _aboutBoxImage.getWidth() -_xMargin &&
				yMouse >= _yHyperLinkPosition - _hyperLinkHeight - 2 &&
				yMouse <= _yHyperLinkPosition + 2;
		}
	}

}
