package pnm.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import pnm.config.misc.AbstractConfigButtonAppln;
import pnm.ui.contexthelp.ContextHelp;
import pnm.ui.contexthelp.ContextHelpMouseAdapter;
import pnm.util.EngineUtilities;
import pnm.util.PnmLogger;
import pnm.util.Translator;

/**
 * This is the class that displays a button on a configuration window. 
 */
public class UIButtonField extends UIConfigField implements ActionListener {
	private static final PnmLogger LOG = PnmLogger.getPnmLogger(UIButtonField.class);

	private static ClassLoader c_cssClassLoader = null;
	
	private JButton m_button;	// the button
    
    // buttonField
    private String buttonLabel;
    
    //The Button associated 
    private AbstractConfigButtonAppln m_buttonAppln;

	/**
	 * @param p_sName Name of this button field
	 * @param p_bVisible True if the button should be shown; false otherwise.
	 * @param p_sLabel Label text for this button
	 * @param p_sButtonApplnClassName Class name of the configuration button application to be
	 * called when the button is pressed.
	 */
	public UIButtonField(String p_sName, boolean p_bVisible, String p_sLabel, String p_sButtonApplnClassName) {
		// The name argument is not passed up; the field name is always null here.
		super(null, p_bVisible, false, true);
        
        buttonLabel = p_sLabel;
        
		m_button = new ContextHelpButton(Translator.defaultTranslate(1, p_sLabel));
		
		try {
			Class applnClass = null;
			// A loader set through setCssClassLoader is used for every button created after it;
			// otherwise the class is looked up with Class.forName.
			if (c_cssClassLoader == null) {
				applnClass =  Class.forName(p_sButtonApplnClassName);
			} else {
				applnClass = c_cssClassLoader.loadClass(p_sButtonApplnClassName); 
			}

			Object newObject = applnClass.newInstance();
			// If loading or construction fails, or the class has the wrong type, no listener is
			// added and the button does nothing when pressed.
			if (newObject instanceof AbstractConfigButtonAppln) {
				m_buttonAppln = (AbstractConfigButtonAppln)newObject;
				m_button.addActionListener(this);
			} else {
				LOG.error("UIButtonField - " + p_sButtonApplnClassName + " must be an instance of AbstractConfigButtonAppln");
			}
		} catch (Exception ex) {
			LOG.error("UIButtonField - message", ex);
		}
		
		// Width is the label's character count, not pixels; a layout manager resizes it anyway.
		m_button.setSize(new Dimension(m_button.getText().length(), 1));
	}

    public static void setCssClassLoader(ClassLoader classLoader) {
        c_cssClassLoader = classLoader;
    }

    public Component getComponent() {
        return m_button;
    }

	/**
	 * Sets the parent window that is passed to the configuration button application.
	 */
	public void setParentWindow(Object p_oParent) {
		// The window object is what the button application receives on a press; until it is set,
		// presses are ignored.
		m_windowId = p_oParent;
	}
	
	public Object getParentWindow() {
		return m_windowId;
	}

	/**
	 * Enables or disables the button.
	 */
	public void setState(boolean p_bState) {
		m_button.setEnabled(p_bState);
	}

	public void actionPerformed(ActionEvent e) {
		LOG.enter("actionPerformed", e);
		
		if (turnOnAction()) {
			m_buttonAppln.configButtonPressed(m_windowId);
		}
	}

	public void setHelpText(String componentIndex) {
	    LOG.enter("setHelpText", componentIndex);
		
	    String label = Translator.defaultTranslate(6, componentIndex);
	    
	    LOG.trace("setHelpText - set tooltip for this button: " + label);
		if (m_button != null) {
			m_button.setToolTipText(label);
            if (m_button instanceof ContextHelp) {
                // Help text is looked up by the translated label, then by label plus "button" when
                // the first lookup gives null.
                String helpLabel = Translator.defaultTranslate(1, buttonLabel);
                String helpText = Translator.translateContextHelpText(helpLabel);
                if (helpText == null) {
                	helpText = Translator.translateContextHelpText(helpLabel + "button");
                	
                }
                ((ContextHelp)m_button).setComponentName(helpLabel);
                ((ContextHelp)m_button).setContextHelpText(helpText);
            }
		} else {
			LOG.warn("button does not exist");
		}
        
		LOG.exit("setHelpText");
	}
	
	public Boolean hasLabel() {
	    LOG.enter("hasLabel");
	    LOG.exit("hasLabel false");
		
	    return false;
	}
    
    /**
     * Returns false when context help mode is on and this button has non-empty help text, so the
     * click shows help instead of running the action.
     */
    private boolean turnOnAction() {
        // If context help display is enabled and mouse pointer is hover on it
        //then do not execute action
        if(EngineUtilities.isContextHelpEnable()
                && (m_button instanceof ContextHelp)
                && (((ContextHelp)m_button).getContextHelpText(null) != null)
                && (!((ContextHelp)m_button).getContextHelpText(null).equals(""))) {
            return false; //button action will be not executed if some text there
        } else {
            // A failed class load or an unset parent window leaves the press without effect.
            if(m_buttonAppln == null || m_windowId == null) {
                return false;
            } else {
                return true;
            }
            
        }
    }

    private class ContextHelpButton extends JButton implements ContextHelp {
        private static final long serialVersionUID = 1L;
        private String contextHelpText;
        private String componentName;
        
        public ContextHelpButton(String pText) {
            super(pText, null);
            initContextHelp();
        }
        
        private void initContextHelp() {
            // The adapter receives this button so it can read the component name and help text set
            // in setHelpText.
            this.addMouseListener(new ContextHelpMouseAdapter(this));
        }

        public void setComponentName(String pComponentName) {
            componentName = pComponentName;
            
        }

        public String getComponentName(MouseEvent event) {
            return componentName;
        }

        public String getContextHelpText(MouseEvent event) {
            return contextHelpText;
        }

        public void setContextHelpText(String pText) {
            contextHelpText = pText;
        }
    } 

}
