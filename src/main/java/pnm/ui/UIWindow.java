package pnm.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import pnm.util.EngineUtilities;
import pnm.util.OperationHandlerIfc;
import pnm.util.PnmApplicationIfc;
import pnm.util.PnmLogger;

/**
 * A top-level window of the program: a UINavigator desktop in the centre, a tool bar above it, a
 * status bar below it and a menu bar built from a menu definition resource. Each menu item names
 * an operation and the class that handles it; selecting the item calls
 * handler.operationSelected(operationName, this) on one instance of that class per window.
 * <p>
 * The menu definition resource has one item per line, fields separated by commas:
 * <pre>menu, operation name, label, handler class[, check | checked]</pre>
 * "check" makes a check box item that starts cleared, "checked" one that starts set. Empty lines
 * and lines starting with # are skipped.
 * <p>
 * The window of type 6 is the main window; its constructor registers it with
 * EngineUtilities.setMainApplicationWindow.
 */
public class UIWindow extends JFrame implements PnmApplicationIfc
{
  /**
   * Declared before c_oLogRepository, which is read from it; static fields initialize in textual
   * order, so moving LOG below it would leave it null there.
   */
  private static final long serialVersionUID = 1L;
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(UIWindow.class);

  /** Window type of the main window. */
  public static final int MAIN_WINDOW = 6;
  /** Window type of a report window. */
  public static final int REPORT_WINDOW = 5;
  /** Window type of a find window. */
  public static final int FIND_WINDOW = 4;
  /** Window type of a window with selectable nodes. */
  public static final int NODE_WINDOW = 3;

  /** The menu definition resource of the main window. */
  public static final String MAIN_MENU_RESOURCE = "pnm/ui/main_menu.csv";

  /** The menu that other menus are put in front of, so it stays last. */
  private static final String HELP_MENU = "Help";

  /**
   * Fixed at construction; only MAIN_WINDOW changes what the constructor does (registration with
   * EngineUtilities), other values are only returned by getWindowType().
   */
  private final int m_nWindowType;
  private final UINavigator m_oNavigator = new UINavigator();
  private final JToolBar m_oToolBar = new JToolBar();
  private final JPanel m_oStatusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
  private final JLabel m_oStatusLabel = new JLabel(" ");
  private final JToggleButton m_oContextHelpButton = new JToggleButton("?");
  private final JMenuBar m_oMenuBar = new JMenuBar();

  /** Menus by name, items and handlers by operation name / class name. */
  private final Map<String, JMenu> m_menus = new HashMap<String, JMenu>();
  /**
   * One entry per operation name: a second item with the same name replaces the first here, so
   * getMenuItem and enable/disable reach only the later one, though both stay in the menu.
   */
  private final Map<String, JMenuItem> m_menuItems = new HashMap<String, JMenuItem>();
  /**
   * Keyed by class name, so all items naming one handler class share one instance in this window.
   * Classes that fail to load or create are not stored and are tried again for each item.
   */
  private final Map<String, OperationHandlerIfc> m_handlers = new HashMap<String, OperationHandlerIfc>();

  /**
   * Builds the main window (type 6) with the menus of MAIN_MENU_RESOURCE.
   */
  public UIWindow(String p_sTitle)
  {
    this(p_sTitle, MAIN_WINDOW, MAIN_MENU_RESOURCE);
  }

  /**
   * @param p_sTitle window title
   * @param p_nWindowType window type (6 main, 5 report, 4 find, 3 node window)
   * @param p_sMenuResource class path resource with the menu definition, or null for no menus
   */
  public UIWindow(String p_sTitle, int p_nWindowType, String p_sMenuResource)
  {
    super(p_sTitle);
    LOG.enter("UIWindow", p_sTitle, Integer.valueOf(p_nWindowType), p_sMenuResource);
    m_nWindowType = p_nWindowType;

    // Closing disposes only this window; the windowClosed listener below fires on that dispose.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(m_oNavigator, BorderLayout.CENTER);

    m_oToolBar.setFloatable(false);
    m_oContextHelpButton.setName("Context_Help");
    m_oContextHelpButton.setToolTipText("Context help: click a field to see its help");
    // The mode is program-wide: turning it on here affects clicks in every window, while only this
    // window's button shows it as selected.
    m_oContextHelpButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        EngineUtilities.setContextHelpEnable(m_oContextHelpButton.isSelected());
      }
    });
    m_oToolBar.add(m_oContextHelpButton);
    getContentPane().add(m_oToolBar, BorderLayout.NORTH);

    m_oStatusBar.setBorder(BorderFactory.createLoweredBevelBorder());
    m_oStatusBar.add(m_oStatusLabel);
    getContentPane().add(m_oStatusBar, BorderLayout.SOUTH);

    setJMenuBar(m_oMenuBar);
    if (p_sMenuResource != null)
    {
      // A missing or unreadable resource only logs an error; the window still opens with an empty
      // menu bar.
      loadMenus(p_sMenuResource);
    }

    // pack() makes the frame displayable and lays it out; setSize then replaces the packed size,
    // and centring comes last so it uses 1024x768.
    pack();
    setSize(new Dimension(1024, 768));
    setLocationRelativeTo(null);

    if (m_nWindowType == MAIN_WINDOW)
    {
      EngineUtilities.setMainApplicationWindow(this);
      addWindowListener(new WindowAdapter()
      {
        public void windowClosed(WindowEvent e)
        {
          // Clears the registration only if it still points at this window, so closing an older
          // main window does not unset a newer one.
          if (EngineUtilities.getMainApplicationWindow() == UIWindow.this)
          {
            EngineUtilities.setMainApplicationWindow(null);
          }
        }
      });
    }
    LOG.exit("UIWindow");
  }

  /**
   * Reads the menu definition resource and adds its items.
   */
  private void loadMenus(String p_sResource)
  {
    LOG.enter("loadMenus", p_sResource);
    ClassLoader loader = UIWindow.class.getClassLoader();
    // ClassLoader resource names have no leading slash, e.g. pnm/ui/main_menu.csv.
    InputStream in = loader.getResourceAsStream(p_sResource);
    if (in == null)
    {
      LOG.error("Menu definition not found: " + p_sResource);
      LOG.exit("loadMenus");
      return;
    }
    BufferedReader reader = null;
    try
    {
      // An explicit charset keeps labels independent of the platform default encoding.
      reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null)
      {
        // Trimmed first, so an indented "  # note" line is skipped too.
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
        {
          continue;
        }
        // Plain split: a label cannot contain a comma, and trailing empty fields are dropped, so
        // "File,open,Open," yields three fields and is rejected. Fields after the fifth are
        // ignored.
        String[] fields = line.split(",");
        if (fields.length < 4)
        {
          LOG.error("Bad menu definition line: " + line);
          continue;
        }
        String kind = (fields.length > 4) ? fields[4].trim() : "";
        // Every field is trimmed, so "File, open, Open, x.Handler" works.
        addMenuItem(fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim(), kind);
      }
    }
    catch (IOException ex)
    {
      LOG.error("Cannot read menu definition " + p_sResource, ex);
    }
    finally
    {
      try
      {
        // Closing the reader also closes the resource stream beneath it.
        reader.close();
      }
      catch (Exception ex)
      {
        // nothing to do
      }
    }
    LOG.exit("loadMenus");
  }

  /**
   * Adds a menu item; the menu is created when it does not exist yet, in front of the Help menu.
   * Selecting the item calls operationSelected(p_sOperationName, this) on the window's instance of
   * p_sHandlerClassName (created on first use with its no-argument constructor). An item whose
   * handler cannot be created stays disabled.
   *
   * @param p_sMenu menu name, e.g. "Service"
   * @param p_sOperationName operation name passed to the handler
   * @param p_sLabel item text
   * @param p_sHandlerClassName class implementing OperationHandlerIfc
   */
  public void addMenuItem(String p_sMenu, String p_sOperationName, String p_sLabel,
                          String p_sHandlerClassName)
  {
    // This overload always makes a plain item, never a check box.
    addMenuItem(p_sMenu, p_sOperationName, p_sLabel, p_sHandlerClassName, "");
  }

  private void addMenuItem(String p_sMenu, final String p_sOperationName, String p_sLabel,
                           String p_sHandlerClassName, String p_sKind)
  {
    LOG.enter("addMenuItem", p_sMenu, p_sOperationName, p_sLabel, p_sHandlerClassName);
    // The menu is created even when the handler fails, so a disabled item still shows.
    JMenu menu = getOrCreateMenu(p_sMenu);
    JMenuItem item;
    if ("check".equalsIgnoreCase(p_sKind) || "checked".equalsIgnoreCase(p_sKind))
    {
      // The boolean is the initial selected state: true only for "checked".
      item = new JCheckBoxMenuItem(p_sLabel, "checked".equalsIgnoreCase(p_sKind));
    }
    else
    {
      item = new JMenuItem(p_sLabel);
    }
    item.setName(p_sOperationName);
    item.setActionCommand(p_sOperationName);

    final OperationHandlerIfc handler = getHandler(p_sHandlerClassName);
    if (handler == null)
    {
      // A disabled item is still added and registered, so enableMenuItem can enable it, but it has
      // no listener and does nothing when clicked.
      item.setEnabled(false);
    }
    else
    {
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          LOG.enter("actionPerformed", p_sOperationName);
          try
          {
            handler.operationSelected(p_sOperationName, UIWindow.this);
          }
          catch (RuntimeException ex)
          {
            LOG.error("Operation " + p_sOperationName + " failed", ex);
          }
          LOG.exit("actionPerformed");
        }
      });
    }
    menu.add(item);
    m_menuItems.put(p_sOperationName, item);
    // Revalidating lets a bar that is already shown pick up a new menu or item.
    m_oMenuBar.revalidate();
    LOG.exit("addMenuItem");
  }

  private JMenu getOrCreateMenu(String p_sMenu)
  {
    JMenu menu = m_menus.get(p_sMenu);
    if (menu == null)
    {
      menu = new JMenu(p_sMenu);
      menu.setName(p_sMenu);
      JMenu help = m_menus.get(HELP_MENU);
      // -1 makes JMenuBar.add append at the end.
      int index = -1;
      if (help != null)
      {
        for (int i = 0; i < m_oMenuBar.getMenuCount(); i++)
        {
          if (m_oMenuBar.getMenu(i) == help)
          {
            index = i;
          }
        }
      }
      // Inserting at Help's index pushes Help one place right so it stays last: [File, Help] plus
      // "Service" gives [File, Service, Help]. Before Help exists, menus are appended in order of
      // first use.
      m_oMenuBar.add(menu, index);
      m_menus.put(p_sMenu, menu);
    }
    return menu;
  }

  /**
   * @return the window's handler instance of the class, created on first use; null when the class
   *         cannot be loaded, created, or is no OperationHandlerIfc
   */
  private OperationHandlerIfc getHandler(String p_sClassName)
  {
    OperationHandlerIfc handler = m_handlers.get(p_sClassName);
    if (handler != null)
    {
      return handler;
    }
    Class<?> handlerClass = null;
    // A null context loader falls back to Class.forName with UIWindow's own loader.
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    try
    {
      handlerClass = (context != null) ? Class.forName(p_sClassName, true, context)
                                       : Class.forName(p_sClassName);
    }
    catch (Throwable ex)
    {
      // Any failure with the context loader is retried once with UIWindow's loader.
      try
      {
        handlerClass = Class.forName(p_sClassName);
      }
      catch (Throwable ex2)
      {
        LOG.error("Menu handler class not found: " + p_sClassName, ex2);
        return null;
      }
    }
    try
    {
      // Needs an accessible no-argument constructor; anything it throws is caught below.
      Object instance = handlerClass.newInstance();
      if (instance instanceof OperationHandlerIfc)
      {
        handler = (OperationHandlerIfc) instance;
        // Stored only on success, so failed classes are retried by the next item naming them.
        m_handlers.put(p_sClassName, handler);
      }
      else
      {
        LOG.error(p_sClassName + " must implement OperationHandlerIfc");
      }
    }
    catch (Throwable ex)
    {
      LOG.error("Cannot create menu handler " + p_sClassName, ex);
    }
    return handler;
  }

  /**
   * @return the menu item of the operation, or null when there is none
   */
  public JMenuItem getMenuItem(String p_sOperationName)
  {
    return m_menuItems.get(p_sOperationName);
  }

  /**
   * Enables the menu item of the operation (no effect when there is none).
   */
  public void enableMenuItem(String p_sOperationName)
  {
    setMenuItemEnabled(p_sOperationName, true);
  }

  /**
   * Disables the menu item of the operation (no effect when there is none).
   */
  public void disableMenuItem(String p_sOperationName)
  {
    setMenuItemEnabled(p_sOperationName, false);
  }

  private void setMenuItemEnabled(String p_sOperationName, boolean p_bEnabled)
  {
    LOG.enter("setMenuItemEnabled", p_sOperationName, Boolean.valueOf(p_bEnabled));
    JMenuItem item = m_menuItems.get(p_sOperationName);
    if (item == null)
    {
      LOG.warn("No menu item for operation " + p_sOperationName);
    }
    else
    {
      item.setEnabled(p_bEnabled);
    }
    LOG.exit("setMenuItemEnabled");
  }

  /**
   * @return the window type: 6 main, 5 report, 4 find, 3 node window
   */
  public int getWindowType()
  {
    return m_nWindowType;
  }

  /**
   * @return the component in the centre of the window, the UINavigator
   */
  public Component getCenterComponent()
  {
    // Returns the same object as getNavigator().
    return m_oNavigator;
  }

  /**
   * @return the desktop on which the internal frames open
   */
  public UINavigator getNavigator()
  {
    return m_oNavigator;
  }

  public JToolBar getToolBar()
  {
    return m_oToolBar;
  }

  public JPanel getStatusBar()
  {
    return m_oStatusBar;
  }

  public void showStatusBar()
  {
    m_oStatusBar.setVisible(true);
    // Re-lays out the content pane so the centre component takes up or gives back the bar's space.
    getContentPane().validate();
  }

  public void hideStatusBar()
  {
    m_oStatusBar.setVisible(false);
    getContentPane().validate();
  }

  public void showToolBar()
  {
    m_oToolBar.setVisible(true);
    getContentPane().validate();
  }

  public void hideToolBar()
  {
    m_oToolBar.setVisible(false);
    getContentPane().validate();
  }

  /**
   * Shows the text in the status bar (null or "" clears it).
   */
  public void setStatusText(String p_sText)
  {
    // A single space keeps the label's height, so the status bar does not collapse when cleared.
    m_oStatusLabel.setText((p_sText == null || p_sText.length() == 0) ? " " : p_sText);
  }

  /**
   * @return the text shown in the status bar
   */
  public String getStatusText()
  {
    // Trimming maps the cleared placeholder back to "", and also strips spaces from text set with
    // them.
    return m_oStatusLabel.getText().trim();
  }

  /**
   * The main window has no node selection.
   *
   * @return null
   */
  public String getSelectedNode()
  {
    // Returns null whatever the window type.
    return null;
  }
}
