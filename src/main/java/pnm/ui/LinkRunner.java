package pnm.ui;

import java.io.File;

import javax.swing.SwingWorker;

import pnm.util.PnmLogger;

/**
 * Opens a local file (the legal notices link of the About box) off the event thread: with the
 * browser named by global.browser (or BROWSER); without one, on Windows through the URL handler
 * (rundll32), elsewhere an error dialog says no browser is set.
 */
public class LinkRunner extends SwingWorker<Void, Void>
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(LinkRunner.class);

  private final String m_sPath;

  /**
   * @param p_sPath the file to open; an empty or missing file gives the help_file_not_found error
   */
  public LinkRunner(String p_sPath)
  {
    // A null path becomes empty, so doInBackground rejects it through the length check.
    m_sPath = (p_sPath == null) ? "" : p_sPath;
  }

  protected Void doInBackground() throws Exception
  {
    LOG.enter("doInBackground", m_sPath);
    if (m_sPath.length() == 0 || !new File(m_sPath).exists())
    {
      LOG.error("Link target not found: " + m_sPath);
      PnmDialog.error(null, "help_file_not_found");
      LOG.exit("doInBackground");
      return null;
    }
    String browser = System.getProperty("global.browser", System.getProperty("BROWSER"));
    String[] cmd = null;
    // A blank browser property counts as unset here.
    if (browser != null && browser.trim().length() > 0)
    {
      cmd = new String[] {browser, m_sPath};
    }
    else if (System.getProperty("os.name", "").startsWith("Windows"))
    {
      // Chosen only when os.name starts with "Windows". The array form keeps a path with spaces as
      // one argument.
      cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", m_sPath};
    }
    if (cmd == null)
    {
      LOG.error("Browser property not defined.");
      PnmDialog.error(null, "browser_undefined");
    }
    else
    {
      try
      {
        LOG.info("Opening link: " + cmd[0] + " " + m_sPath);
        // The process is started and not waited for, and its output is never read.
        Runtime.getRuntime().exec(cmd);
      }
      catch (Exception ex)
      {
        LOG.error("Cannot open link " + m_sPath, ex);
        PnmDialog.error(null, "command_execution_failed");
      }
    }
    LOG.exit("doInBackground");
    return null;
  }
}
