package pnm.ui;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenuItem;

import pnm.util.LogManager;
import pnm.util.OperationHandlerIfc;
import pnm.util.PnmLogger;
import pnm.util.PnmZip;

/**
 * Handles the View menu's detailed logging toggle (operation "Detailed_Logging"): switches the
 * logging configuration to the debug-on file, or back to the debug-off file, which zips the debug
 * log; when that zip is done the user is told its outcome.
 */
public class DetailedLoggingHandler implements OperationHandlerIfc
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(DetailedLoggingHandler.class);

  public static final String DETAILED_LOGGING = "Detailed_Logging";

  /** Registered once with the LogManager, on the first switch. */
  private boolean m_bObserving = false;

  public void operationSelected(String operationName, Object sourceApplication)
  {
    LOG.enter("operationSelected", operationName);
    if (DETAILED_LOGGING.equals(operationName))
    {
      LogManager logManager = LogManager.getInstance();
      // m_bObserving is per instance, so each handler instance registers its own observer on the
      // shared LogManager.
      if (!m_bObserving)
      {
        // The observer only reacts to FINISHED_ZIPPING, and then asks the zipper observable to
        // show its result.
        logManager.addLogManagerObserver(new Observer()
        {
          public void update(Observable o, Object message)
          {
            if (LogManager.FINISHED_ZIPPING.equals(message))
            {
              PnmZip.getPnmZipperObservable().sendMessage(PnmZip.PnmZipperObservable.SHOW);
            }
          }
        });
        m_bObserving = true;
      }
      if (LogManager.c_bDebugOn)
      {
        logManager.switchLog(LogManager.LOGGING_OFF_CONFIG);
      }
      else
      {
        // The session flag is set before switching on. It is not cleared here when switching off.
        LogManager.setAllLoggingEnabledDuringSessionFlag();
        logManager.switchLog(LogManager.LOGGING_ON_CONFIG);
      }
      // keep the check mark in step with the real state
      if (sourceApplication instanceof UIWindow)
      {
        JMenuItem item = ((UIWindow) sourceApplication).getMenuItem(operationName);
        if (item != null)
        {
          // Read after switchLog, so the check mark shows the state that switchLog left.
          item.setSelected(LogManager.c_bDebugOn);
        }
      }
    }
    LOG.exit("operationSelected");
  }
}
