/*
 * Handles menu operations by name: operationSelected compares the operation name against fixed
 * strings and runs each matching branch, casting the source object to the window or application
 * type that branch needs. Toggle operations flip a static flag and show or hide the status bar,
 * the tool bar or tooltips. About reads the current view's ConfigView entry to fill the About
 * dialog. Help operations build a file path from system properties and translated help keys, then
 * pass it either to launchHelp, which opens it through rundll32, or to launchBrowser, which starts
 * a configured browser on a CommandLauncher thread.
 */
package pnm.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.ToolTipManager;

import pnm.navigation.ConfigView;
import pnm.util.Audit;
import pnm.util.OperationHandlerIfc;
import pnm.util.PnmApplicationIfc;
import pnm.util.ReleaseVersion;
import pnm.util.Translator;

public class DefaultMenuHandler 
  implements OperationHandlerIfc 
{

  /**
   * Static, so the toggle state is shared by every handler; each flag starts true, so the first
   * selection of its operation hides or disables.
   */
  static boolean showStatusBarCheckedFlag = true;
  static boolean showToolBarCheckedFlag = true;
  static boolean fieldHelpCheckedFlag = true;

  /**
   * Source tag passed to every Audit call in this class.
   */
  private static final String FILE = "DefaultMenuHandler";


  /**
   * Called when a menu item is selected
   *
   * @param operationName     name specified in the menu definition file
   * @param sourceApplication object that generated the event
   */

  public void operationSelected( String operationName,
                                 Object sourceApplication )
  {
    Audit.audit(102, FILE, 
		"DefaultMenuHandler.operationSelected() > operationName:" 
		    + operationName + 
		    " sourceApplication:" + sourceApplication);

    // Each operation is tested by its own if with no else; a null operationName throws
    // NullPointerException here, and Tile_Windows needs a UIWindow source whose center component
    // is a UINavigator, or the casts throw ClassCastException.
    if (operationName.equals( "Tile_Windows" )) 
    {
	((UINavigator)(((UIWindow)sourceApplication).getCenterComponent())).tileWindows();
    }

    if (operationName.equals( "Show_Status_Bar" )) 
    {
      // The flag records the current state, not the desired one: true means the bar is shown now,
      // so this branch hides it and clears the flag.
      if ( showStatusBarCheckedFlag )
      {
	((UIWindow)sourceApplication).hideStatusBar();
	showStatusBarCheckedFlag = false;
      }
      else
      {
	((UIWindow)sourceApplication).showStatusBar();
	showStatusBarCheckedFlag = true;
      }
    }

    if (operationName.equals( "Show_Tool_Bar" )) 
    {
      if ( showToolBarCheckedFlag )
      {
	((UIWindow)sourceApplication).hideToolBar();
	showToolBarCheckedFlag = false;
      }
      else
      {
	((UIWindow)sourceApplication).showToolBar();
	showToolBarCheckedFlag = true;
      }
    }

    if (operationName.equals( "About" )) 
    {
      String viewname = "";
      ConfigView aView = null;

      String versionNum;
      String appName;
      String copyRightInfo;
      String appImgName;
      String vendorName;

      // About shows nothing unless pnm.viewname is set and getByKeys finds a ConfigView for it.
      viewname = System.getProperty("pnm.viewname");

      if ( viewname != null )
      {
        aView = ConfigView.getByKeys(viewname);

        if ( aView != null )
        {
          // Use the APPNAME property, falling back to the view's presentation name
          appName = Translator.defaultTranslate(2, System.getProperty("APPNAME", aView.get_presentation_name()));
          
	  // Prefer the release version number over the ConfigView table
          versionNum = ReleaseVersion.getVersionNumber();
	  
	  // if the release version is unknown, take it from the ConfigView table
	  if (versionNum.equalsIgnoreCase(ReleaseVersion.UNKNOWN)) {
	      versionNum = aView.get_version_info();
	  }
          
          copyRightInfo = Translator.defaultTranslate(2, aView.get_copyright_info());
          appImgName = aView.get_application_image_name();
          vendorName = null;
          PnmDialog.about(sourceApplication, appName, versionNum, copyRightInfo, vendorName, appImgName, true);
        }
      }
    }

    if ( operationName.equals("Help_Topics") )
    {
        System.out.println("HELP TOPICS");
        // Help needs a PnmApplicationIfc source; any other source only logs an error, with no
        // dialog.
        if ( sourceApplication instanceof PnmApplicationIfc )
        {
            String defaultLocation = null;
            String dir;
            String topics;
            // The help directory defaults to the working directory and topics is resolved against
            // it, for example dir /opt/help and topics index.htm give /opt/help/index.htm.
            dir = System.getProperty("pnm.help.dir", ".");
            topics = System.getProperty("pnm.help.topics");
            if (topics == null)
            {
                Audit.error(FILE, "pnm.help.topics is not set");
                PnmDialog.error(null, "help_file_not_found");
                return;
            }
            // If canonicalizing fails, topics keeps the bare relative name, which launchHelp then
            // resolves against the working directory rather than dir.
            try
            {
                topics = new File(dir, topics).getCanonicalPath();
            }
            catch (IOException ex)
            {
            }
            launchHelp(topics);
        }
        else
        {
          Audit.error(FILE, "Launch Browser selected with incorrect source application type.");
        }
    }

    if ( operationName.equals("Device_Help") )
    {
        if ( sourceApplication instanceof PnmApplicationIfc )
        {
            String dir;
            String device;
            dir = System.getProperty("pnm.help.dir", ".");
            // Device help reads css.help.device but shares pnm.help.dir with the topics help.
            device = System.getProperty("css.help.device");
            if (device == null)
            {
                Audit.error(FILE, "css.help.device is not set");
                PnmDialog.error(null, "help_file_not_found");
                return;
            }

            try
            {
                device = new File(dir, device).getCanonicalPath();
            }
            catch (IOException ex)
            {
            }
            System.out.println("DEVICE HELP: " + device);
            launchHelp(device);
        }
        else
        {
            Audit.error(FILE, "Launch Browser selected with incorrect source application type.");
        }
    }
    
    if ( operationName.equals( "Enable_Field_Help" ) )
    {
      if ( fieldHelpCheckedFlag )
      {
        // ToolTipManager is process-wide, so this turns tooltips off or on for every Swing
        // component, not only the source window.
        ToolTipManager.sharedInstance().setEnabled( false);
        fieldHelpCheckedFlag = false;
      }
      else
      {
        ToolTipManager.sharedInstance().setEnabled( true);
        fieldHelpCheckedFlag = true;
      }
    }

    if ( operationName.equals( "Help_on_Window" ) )
    {
      // Stays true unless a node window's selected node has no mapped help file, so every other
      // path, including unknown sources, still reaches launchBrowser.
      boolean selectedObjValid = true;
      // A relative help directory is taken from the working directory, an absolute one as it is.
      String htmlHelpUrl = new File(System.getProperty( "pnm.help.dir", "./help" )).getAbsolutePath();
      // Tested before UIWindow, so a source that is both gets the find help.
      if ( sourceApplication instanceof UIFindWindow )
      {
        Audit.audit(101, FILE, "Creating help for Find window");
        // Translator maps the key to a file name, which is appended to the help directory with a
        // forward slash.
        String helpFileName = Translator.defaultTranslate(8, "pnm.help.find");
      
        // Once help path is set, call up html viewer
        htmlHelpUrl += "/" + helpFileName;
      } 
      else if ( sourceApplication instanceof UIWindow )
      {
          if ( ((UIWindow)sourceApplication).getWindowType() == UIWindow.MAIN_WINDOW )
          {
              Audit.audit(101, FILE, "Creating help for Main window");
              String helpFileName = Translator.defaultTranslate(8, "pnm.help.window");
                  
              // Once help path is set, call up html viewer
              htmlHelpUrl += "/" + helpFileName;
          }
          else if ( ((UIWindow)sourceApplication).getWindowType() == UIWindow.REPORT_WINDOW )
          {
              Audit.audit(101, FILE, "Creating help for Report window");
              String helpFileName = Translator.defaultTranslate(8, "pnm.help.report");
              
              // Once help path is set, call up html viewer
              htmlHelpUrl += "/" + helpFileName;
          }
          else if ( ((UIWindow)sourceApplication).getWindowType() == UIWindow.NODE_WINDOW )
          {
              // A node window source must also implement PnmApplicationIfc, or this cast throws
              // ClassCastException.
              String selectedNode = ((PnmApplicationIfc)sourceApplication).getSelectedNode();
              
              Audit.audit(101, FILE, "Creating help for: " + selectedNode);
              if ( selectedNode != null )
              {
                  
                  // The key is built from the selected node name, so a node named router gives
                  // pnm.help.router.
                  String helpKey = "pnm.help." + selectedNode;
                  String htmlFile = Translator.defaultTranslate(8, helpKey);

                  // only a mapped help file can be shown
                  if  ( htmlFile != null ) 
                  {
                    // Once help path is set, call up html viewer
                    htmlHelpUrl += "/" + htmlFile;
                  }
                  else
                  {
                    Audit.error(FILE, "Html help file for " + selectedNode + " not found");
                    selectedObjValid = false;
                  }
              } 
              else
              {
                  // selectedNode is null and cannot be used to
                  // retrieve a help key
                  Audit.error(FILE, "Creating help failed. Selected object is null.");
              }

          }
      }
      // When the selected node is null, or the source matches no branch, the URL stays the bare
      // help directory and is still passed on, since only a missing mapping clears the flag.
      if ( selectedObjValid )
      {
        launchBrowser(htmlHelpUrl);
      }
      else
      {
        Audit.error(FILE, "Launch Browser selected with incorrect source application type.");
      }
    }

    // Mirrors Help_on_Window, but every help key carries a _detail suffix, so the two operations
    // look up separate files.
    if ( operationName.equals( "Detailed_Help" ) )
    {
      boolean selectedObjValid = true;
      String htmlHelpUrl = new File(System.getProperty( "pnm.help.dir", "./help" )).getAbsolutePath();
      if ( sourceApplication instanceof UIFindWindow )
      {
        Audit.audit(101, FILE, "Creating help for Find window detailed help");
        String helpFileName = Translator.defaultTranslate(8, "pnm.help.find_detail");

        // Once help path is set, call up html viewer
        htmlHelpUrl += "/" + helpFileName;
      } 
      else if ( sourceApplication instanceof UIWindow )
      {
          if ( ((UIWindow)sourceApplication).getWindowType() == UIWindow.MAIN_WINDOW )
          {
              Audit.audit(101, FILE, "Creating help for Main Window detailed help");
              String helpFileName = Translator.defaultTranslate(8, "pnm.help.window_detail");
                  
              // Once help path is set, call up html viewer
              htmlHelpUrl += "/" + helpFileName;
          }
          else if ( ((UIWindow)sourceApplication).getWindowType() == UIWindow.REPORT_WINDOW )
          {
              Audit.audit(101, FILE, "Creating help for Report window");
              String helpFileName = Translator.defaultTranslate(8, "pnm.help.report_detail");
              
              // Once help path is set, call up html viewer
              htmlHelpUrl += "/" + helpFileName;
          } 
          else if ( ((UIWindow)sourceApplication).getWindowType() == UIWindow.NODE_WINDOW )
          {
              String selectedNode = ((PnmApplicationIfc)sourceApplication).getSelectedNode();
              
              Audit.audit(101, FILE, "Creating help for: " + selectedNode);
              if ( selectedNode != null )
              {
                  
                  // A node named router gives pnm.help.router_detail.
                  String helpKey = "pnm.help." + selectedNode + "_detail";
                  String htmlFile = Translator.defaultTranslate(8, helpKey);

                  // only a mapped help file can be shown
                  if  ( htmlFile != null ) 
                  {
                    // Once help path is set, call up html viewer
                    htmlHelpUrl += "/" + htmlFile;
                  }
                  else
                  {
                    Audit.error(FILE, "Html help file for " + selectedNode + " not found");
                    selectedObjValid = false;
                  }
              }
              else
              {
                  // selectedNode is null and cannot be used to
                  // retrieve a help key
                  Audit.error(FILE, "Creating help failed. Selected object is null.");
              }

          }
      }
      if ( selectedObjValid )
      {
        launchBrowser(htmlHelpUrl);
      }
      else
      {
        Audit.error(FILE, "Launch Browser selected with incorrect source application type.");
      }
    }
  }

    /**
     * Opens the file through the Windows URL handler.
     */
    private static void launchHelp(String topics)
    {
        File helpFile;
        // The canonical path is used only in messages and the command; existence is checked on the
        // File as given.
        helpFile = new File(topics);
        try
        {
            topics = helpFile.getCanonicalPath();
        }
        catch (Exception ex)
        {
        }
        if (!helpFile.exists())
        {
            Audit.error(FILE, topics + " Does not exist");
            PnmDialog.error(null, "help_file_not_found");
            return;
        }
        try
        {
            // The started process is neither waited for nor read, so this returns as soon as the
            // command is launched.
            String cmd2 = "rundll32 url.dll,FileProtocolHandler " + topics;
            Runtime.getRuntime().exec(cmd2);
        }
        catch (Exception ex)
        {
            PnmDialog.error(null, "command_execution_failed");
            Audit.error(FILE, "Trouble executing help command for " + topics + ": " + ex);
        }
    }
  
    private void launchBrowser(String uri)
    {
        // global.browser wins over BROWSER; with neither set an error dialog is shown.
        String browser = System.getProperty("global.browser", System.getProperty("BROWSER"));
        if ( browser != null )
        {
            // check that the help file exists, then
            // launch a browser to display it
            File helpFile = new File( uri );
            if ( helpFile.exists() )
            {
                // Passing an array keeps the path a single argument even when it contains spaces.
                String[] cmd = new String[2];
                cmd[0] = browser;
                cmd[1] = uri;
                // Started on its own thread with both dialogs off, so the menu action returns at
                // once and nothing is shown on success.
                Audit.audit(101, FILE, "Launching browser: " 
                        + cmd[0] + " " + cmd[1]);
                (new CommandLauncher( cmd, false, false)).start();
            }
            else
            {
                PnmDialog.error( null, "help_file_not_found" );
                Audit.error(FILE, "Help file not found: " + uri);
            }
        }
        else
        {
            PnmDialog.error( null, "browser_undefined" );
            Audit.error(FILE, "Browser property not defined.");
        }
    }
    
    /**
     * Inner Thread that runs one command to completion; dialogBefore and dialogAfter choose
     * whether info dialogs are shown before and after it.
     */
    class CommandLauncher extends Thread
    {
        
        private String[] commandString;
        private boolean dialogBefore = false;
        private boolean dialogAfter = false;
        
        CommandLauncher( String[] command, boolean before, boolean after )
        {
            commandString = command;
            dialogBefore = before;
            dialogAfter = after;
        }
        
        public void run()
        {
            Audit.audit(101, FILE, 
                "executing script " + commandString[0]);
            
            try {
                
                if ( dialogBefore )
                {
                    PnmDialog.info(null, "command executing");
                }
                
                // stderr joins stdout, so reading one stream drains both; the streams are closed
                // once the command ends
                Process process = new ProcessBuilder( commandString ).redirectErrorStream( true ).start();
                // Closing stdin gives the child end of input at once, so it cannot wait on input
                // that never comes.
                process.getOutputStream().close();
                // Output is read and discarded until end of stream; draining it keeps the child
                // from blocking on a full pipe before waitFor.
                try ( BufferedReader input = new BufferedReader( new InputStreamReader( process.getInputStream()) ) )
                {
                    while (null != input.readLine());
                }
                // The exit code is not checked, so a command that fails after starting still
                // reaches the completion dialog.
                process.waitFor();
                
                if ( dialogAfter )
                {
                    PnmDialog.info(null, "command_completed");
                }
            }
            catch ( IOException ioe )
            {
                PnmDialog.error(null, "command_execution_failed");
                Audit.error(FILE, "Trouble executing command: " + commandString[0] + ": " + ioe );
            }
            catch ( InterruptedException ie )
            {
                // An interrupt skips the completion dialog and shows no error dialog; it is only
                // logged.
                Audit.error(FILE, commandString[0] + " command interrupted: " + ie );
            }
            // Logged after every run, including failed and interrupted ones.
            Audit.audit(101, FILE, 
                "completed executing script " + commandString[0]);
        }
    }
}
