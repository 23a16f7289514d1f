package pnm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pnm.util.path.PathConstants;

/**
 * Makes working copies of template files (e.g. logging configurations), changed by a chain of
 * modifiers, and keeps restorers that run once when the program closes (a shutdown hook) or when
 * runRestorers() is called.
 */
public class WorkingResourcesFactory
{
  private static final PnmLogger LOG = PnmLogger.getPnmLogger(WorkingResourcesFactory.class);

  private static final String CHARSET = "UTF-8";

  /**
   * Made on the first call to getInstance and kept for the life of the program; the method is
   * synchronized so two threads cannot each make one.
   */
  private static WorkingResourcesFactory c_oInstance = null;

  private final List<Restorer> m_restorers = new ArrayList<Restorer>();

  /**
   * Guards the single shutdown hook; only read and set under the lock in addRestorer.
   */
  private boolean m_bHookAdded = false;

  private WorkingResourcesFactory()
  {
  }

  public static synchronized WorkingResourcesFactory getInstance()
  {
    if (null == c_oInstance)
    {
      c_oInstance = new WorkingResourcesFactory();
    }
    return c_oInstance;
  }

  /**
   * Copies the template, changed by the modifier chain, to the working path.
   *
   * @param p_templatePath the template file
   * @param p_workingPath where to put the copy; null puts it in the temp folder under the
   *          template's name
   * @param p_modifier the head of the modifier chain, may be null
   * @return the working copy's path, or "" when it could not be made
   */
  public String makeWorkingResource(String p_templatePath, String p_workingPath, Modifier p_modifier)
  {
    LOG.enter("makeWorkingResource", p_templatePath, p_workingPath);
    // Stays "" on any failure, so callers test for the empty string rather than catch an
    // exception.
    String result = "";
    try
    {
      File oTemplate = new File(p_templatePath);
      // With no working path the copy goes into this session's temp folder, which
      // CSS_TEMPDIR_CHAIN creates when missing; a given path needs an existing parent folder, or
      // the write fails and "" comes back.
      File oWorking = (null != p_workingPath) ? new File(p_workingPath)
                                              : new File(PathConstants.CSS_TEMPDIR_CHAIN.toString(), oTemplate.getName());
      // Read and written as UTF-8 whatever the platform charset is.
      String content = new String(Files.readAllBytes(oTemplate.toPath()), CHARSET);
      if (null != p_modifier)
      {
        content = p_modifier.modifyAll(content);
      }
      // Truncates a working copy left by an earlier call.
      OutputStream oOut = new FileOutputStream(oWorking);
      try
      {
        oOut.write(content.getBytes(CHARSET));
      }
      finally
      {
        oOut.close();
      }
      result = oWorking.getPath();
    }
    catch (Exception e)
    {
      LOG.error("Cannot make working resource from " + p_templatePath, e);
    }
    LOG.exit("makeWorkingResource", result);
    return result;
  }

  /**
   * Registers a restorer; the first one also registers the shutdown hook that runs them.
   */
  public synchronized void addRestorer(Restorer p_restorer)
  {
    LOG.enter("addRestorer", p_restorer);
    m_restorers.add(p_restorer);
    // Only the first restorer adds the hook; later ones join the list that the same hook reads.
    if (!m_bHookAdded)
    {
      m_bHookAdded = true;
      Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
      {
        public void run()
        {
          runRestorers();
        }
      }, "WorkingResourcesRestorers"));
    }
    LOG.exit("addRestorer");
  }

  /**
   * Runs the registered restorers once, in the order they were added, and forgets them.
   */
  public void runRestorers()
  {
    List<Restorer> restorers;
    // Copied and cleared under the lock, then run outside it, so each restorer runs once even when
    // both an explicit call and the shutdown hook reach this method.
    synchronized (this)
    {
      restorers = new ArrayList<Restorer>(m_restorers);
      m_restorers.clear();
    }
    for (Restorer oRestorer : restorers)
    {
      // A failing restorer is logged and the rest still run.
      try
      {
        oRestorer.restore();
      }
      catch (Exception e)
      {
        LOG.error("Restorer failed", e);
      }
    }
  }

  /**
   * A step that changes the content of a working copy; steps are chained with setNext.
   */
  public static abstract class Modifier
  {
    private Modifier m_next = null;

    /**
     * Appends a step at the end of the chain.
     *
     * @return this, the head of the chain
     */
    public Modifier setNext(Modifier p_next)
    {
      // Walks to the tail, so a chain passed in is appended whole and setNext can be called on the
      // head again and again.
      Modifier oLast = this;
      while (null != oLast.m_next)
      {
        oLast = oLast.m_next;
      }
      oLast.m_next = p_next;
      return this;
    }

    /** Applies this step and then the rest of the chain. */
    String modifyAll(String p_content) throws IOException
    {
      String content = modify(p_content);
      // Each step gets the output of the one before; the last step's result is returned as it is.
      return (null == m_next) ? content : m_next.modifyAll(content);
    }

    protected abstract String modify(String p_content) throws IOException;
  }

  /**
   * Applies the wrapped step, keeping the content unchanged when the step fails.
   */
  public static class DontCareModifier extends Modifier
  {
    private final Modifier m_inner;

    public DontCareModifier(Modifier p_inner)
    {
      m_inner = p_inner;
    }

    protected String modify(String p_content)
    {
      try
      {
        // Runs the whole wrapped chain; a failure anywhere in it drops all of its changes, and
        // this wrapper's own next step gets the unchanged content.
        return m_inner.modifyAll(p_content);
      }
      catch (Exception e)
      {
        LOG.warn("Modifier failed, content kept", e);
        return p_content;
      }
    }
  }

  /**
   * Replaces every occurrence of a text in the content.
   */
  public static class ReplaceStringInContentModifier extends Modifier
  {
    private final String m_from;
    private final String m_to;

    public ReplaceStringInContentModifier(String p_from, String p_to)
    {
      m_from = p_from;
      m_to = p_to;
    }

    protected String modify(String p_content)
    {
      // Literal text, not a regular expression: with from "." and to "/", "a.b.c" gives "a/b/c".
      return p_content.replace(m_from, m_to);
    }
  }

  /**
   * Puts something back when the program closes; setPaths names the working output file and the
   * template file it belongs to.
   */
  public static abstract class Restorer
  {
    /**
     * Both stay null until setPaths; restoring without paths fails because new File(null) throws
     * NullPointerException.
     */
    protected String m_outFile = null;
    protected String m_templateFile = null;

    public void setPaths(String p_outFile, String p_templateFile)
    {
      m_outFile = p_outFile;
      m_templateFile = p_templateFile;
    }

    protected abstract void restore() throws IOException;
  }

  /**
   * Appends the output file, when it exists, to the template file.
   */
  public static class AppendRestorer extends Restorer
  {
    protected void restore() throws IOException
    {
      File oOut = new File(m_outFile);
      if (oOut.exists())
      {
        // Append mode: the output's bytes go after the template's current end, and a missing
        // template is created.
        OutputStream oTemplate = new FileOutputStream(m_templateFile, true);
        try
        {
          Files.copy(oOut.toPath(), oTemplate);
        }
        finally
        {
          oTemplate.close();
        }
      }
    }
  }

  /**
   * Runs the wrapped restorer, then deletes the output file.
   */
  public static class DeleteAfterRestorer extends Restorer
  {
    private final Restorer m_inner;

    public DeleteAfterRestorer(Restorer p_inner)
    {
      m_inner = p_inner;
    }

    protected void restore() throws IOException
    {
      // Deletes only after the wrapped restorer succeeds, so a failure leaves the output file in
      // place. This uses the wrapper's own paths, so setPaths must be called on the wrapper as
      // well as on the wrapped restorer.
      m_inner.restore();
      File oOut = new File(m_outFile);
      if (oOut.exists() && !oOut.delete())
      {
        throw new IOException("Cannot delete " + m_outFile);
      }
    }
  }

  /**
   * Runs the wrapped restorer and ignores its failure.
   */
  public static class DontCareRestorer extends Restorer
  {
    private final Restorer m_inner;

    public DontCareRestorer(Restorer p_inner)
    {
      m_inner = p_inner;
    }

    protected void restore()
    {
      try
      {
        // Wrapped inside DeleteAfterRestorer, this lets the delete happen even when the wrapped
        // step fails.
        m_inner.restore();
      }
      catch (Exception e)
      {
        LOG.warn("Restorer failed", e);
      }
    }
  }
}
