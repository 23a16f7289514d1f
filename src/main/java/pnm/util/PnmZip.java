package pnm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import pnm.ui.PnmDialog;
import pnm.util.path.PathConstants;

/**
 * Zips files (each entry named by its file name) and reads single entries back. The zipper
 * observable tells observers about the outcome of a zip and, on "Show", shows it to the user
 * through PnmDialog.
 */
public class PnmZip
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(PnmZip.class);

  /**
   * Shared by every zip. Each outcome replaces the last, so "Show" shows the most recent one.
   */
  private static final PnmZipperObservable ZIPPER_OBSERVABLE = new PnmZipperObservable();

  private PnmZip()
  {
  }

  /**
   * Zips the files into a new zip, replacing an existing one, without a dialog.
   */
  public static boolean zip(String p_zipPath, String[] p_files) throws IOException
  {
    return zip(p_zipPath, p_files, false, false, true);
  }

  /**
   * Zips the files, each as an entry named by its file name.
   *
   * @param p_zipPath the zip to write
   * @param p_files the files to put in it
   * @param p_bShowInformationDialog show the outcome to the user when done
   * @param p_bNotifyLocation name the folder of the zip in that message
   * @param p_bOverwrite replace an existing zip; when false an existing zip is left alone and
   *          false returned
   * @return true when the zip was written
   * @throws IOException when a file cannot be read or the zip cannot be written
   */
  public static boolean zip(String p_zipPath, String[] p_files, boolean p_bShowInformationDialog,
                            boolean p_bNotifyLocation, boolean p_bOverwrite) throws IOException
  {
    LOG.enter("zip", p_zipPath, p_bShowInformationDialog, p_bNotifyLocation, p_bOverwrite);
    File oZip = new File(p_zipPath);
    // Returns before the outcome is set, so no dialog is shown here even when one was asked for.
    if (oZip.exists() && !p_bOverwrite)
    {
      LOG.warn("Zip already exists: " + p_zipPath);
      LOG.exit("zip", false);
      return false;
    }
    boolean bResult = false;
    try
    {
      // FileOutputStream empties an existing zip first; a failure to open still reaches the
      // outcome below.
      ZipOutputStream oOut = new ZipOutputStream(new FileOutputStream(oZip));
      try
      {
        for (String file : p_files)
        {
          File oFile = new File(file);
          // Only the file name is kept, so two files of the same name in different folders collide
          // and putNextEntry throws.
          oOut.putNextEntry(new ZipEntry(oFile.getName()));
          Files.copy(oFile.toPath(), oOut);
          oOut.closeEntry();
        }
      }
      finally
      {
        // A zip left half written after a failure is not deleted.
        oOut.close();
      }
      bResult = true;
    }
    finally
    {
      // Runs on failure too, so the failure message is recorded, and shown if asked, before the
      // IOException propagates.
      ZIPPER_OBSERVABLE.setOutcome(bResult, p_zipPath, p_bNotifyLocation);
      if (p_bShowInformationDialog)
      {
        ZIPPER_OBSERVABLE.sendMessage(PnmZipperObservable.SHOW);
      }
    }
    LOG.exit("zip", bResult);
    return bResult;
  }

  /**
   * @param p_bIgnoreCase compare entry names ignoring case
   * @return true when the zip can be read and holds the entry
   */
  public static boolean containsEntry(String p_zipFile, String p_entryName, boolean p_bIgnoreCase)
  {
    // An unreadable zip and a missing entry both give false; only the first is logged.
    LOG.enter("containsEntry", p_zipFile, p_entryName);
    boolean bResult = false;
    try
    {
      ZipFile oZip = new ZipFile(p_zipFile);
      try
      {
        bResult = (null != findEntry(oZip, p_entryName, p_bIgnoreCase));
      }
      finally
      {
        oZip.close();
      }
    }
    catch (IOException e)
    {
      LOG.warn("Cannot read zip " + p_zipFile, e);
    }
    LOG.exit("containsEntry", bResult);
    return bResult;
  }

  /**
   * Extracts one entry into the destination file, creating its folder.
   *
   * @param p_bIgnoreCase compare entry names ignoring case
   * @return false on any failure; never throws
   */
  public static boolean unzipFile(String p_zipFile, String p_destinationPath, String p_entryName, boolean p_bIgnoreCase)
  {
    LOG.enter("unzipFile", p_zipFile, p_destinationPath, p_entryName);
    boolean bResult = false;
    try
    {
      ZipFile oZip = new ZipFile(p_zipFile);
      try
      {
        ZipEntry oEntry = findEntry(oZip, p_entryName, p_bIgnoreCase);
        if (null != oEntry)
        {
          File oDestination = new File(p_destinationPath);
          // Absolute, so a bare file name still has a parent. The mkdirs result is ignored; a
          // failure shows when the file is opened.
          File oParent = oDestination.getAbsoluteFile().getParentFile();
          if (null != oParent)
          {
            oParent.mkdirs();
          }
          InputStream oIn = oZip.getInputStream(oEntry);
          OutputStream oOut = new FileOutputStream(oDestination);
          try
          {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = oIn.read(buffer)) > 0)
            {
              oOut.write(buffer, 0, n);
            }
          }
          finally
          {
            oOut.close();
            oIn.close();
          }
          bResult = true;
        }
      }
      finally
      {
        // Closing the ZipFile also closes its entry stream, including when FileOutputStream failed
        // to open.
        oZip.close();
      }
    }
    catch (Exception e)
    {
      // Any exception, runtime ones too, ends up here and gives false.
      LOG.warn("Cannot extract " + p_entryName + " from " + p_zipFile, e);
    }
    LOG.exit("unzipFile", bResult);
    return bResult;
  }

  public static PnmZipperObservable getPnmZipperObservable()
  {
    return ZIPPER_OBSERVABLE;
  }

  private static ZipEntry findEntry(ZipFile p_zip, String p_entryName, boolean p_bIgnoreCase)
  {
    // An exact match uses the zip's index. Ignoring case scans in zip order and returns the first
    // match.
    if (!p_bIgnoreCase)
    {
      return p_zip.getEntry(p_entryName);
    }
    Enumeration<? extends ZipEntry> entries = p_zip.entries();
    while (entries.hasMoreElements())
    {
      ZipEntry oEntry = entries.nextElement();
      if (oEntry.getName().equalsIgnoreCase(p_entryName))
      {
        return oEntry;
      }
    }
    return null;
  }

  /**
   * Reports zip outcomes. Observers receive every message; "Show" also shows the outcome of the
   * last zip to the user (PnmDialog, on the event thread) when there was one.
   */
  public static final class PnmZipperObservable extends Observable
  {
    public static final String SHOW = "Show";

    private String m_lastOutcome = null;

    synchronized void setOutcome(boolean p_bZipped, String p_zipPath, boolean p_bNotifyLocation)
    {
      if (!p_bZipped)
      {
        m_lastOutcome = "Unable to compress the log file " + new File(p_zipPath).getName();
      }
      else if (p_bNotifyLocation)
      {
        m_lastOutcome = "The detailed log was compressed to " + new File(p_zipPath).getAbsolutePath()
          + "\nTroubleshooting files are in " + PathConstants.CSS_LOGS_CHAIN.toString();
      }
      else
      {
        m_lastOutcome = "The detailed log was compressed to " + new File(p_zipPath).getName();
      }
    }

    public void sendMessage(String p_stringMessage)
    {
      LOG.enter("sendMessage", p_stringMessage);
      // notifyObservers does nothing unless setChanged was called first, and it clears the flag
      // again.
      setChanged();
      notifyObservers(p_stringMessage);
      final String outcome;
      // Copied under the lock so the dialog shows the outcome as of this call.
      synchronized (this)
      {
        outcome = m_lastOutcome;
      }
      if (SHOW.equals(p_stringMessage) && null != outcome)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            PnmDialog.info(null, outcome);
          }
        });
      }
      LOG.exit("sendMessage");
    }
  }
}
