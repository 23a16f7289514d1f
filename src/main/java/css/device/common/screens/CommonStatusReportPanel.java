/*
 * Shows the device's status file as an indented text report. loadReport sets m_loading, locks the
 * frame and starts a daemon thread. That thread runs fetchReport, which gets the DTD path from the
 * current metadata acquisition object, copies the status file by FTP into the temporary directory
 * and passes both files to buildReport. The report or error text returns to the event thread
 * through showReport, which clears m_loading and unlocks the frame. buildScreen, initialize and
 * Refresh all start a load, and m_loading keeps a second load from starting while one runs.
 */
package css.device.common.screens;

import css.core.appservices.mas.MetadataAcquisitionInterface;
import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.service.CmdHandler;
import css.core.service.CmdHandlerRules;
import css.core.service.DataObject;
import css.core.service.ProtocolMultiplexer;
import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.core.util.popup.ErrorPopup;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import pnm.ui.UIInternalFrame;
import pnm.util.path.PathConstants;

/**
 * Status report screen: downloads the device's status file over FTP and its DTD with the
 * acquisition object's getDTDFile(), checks the file against the DTD and shows it as an indented
 * report. The download runs off the event thread each time the screen is shown or Refresh is
 * pressed.
 */
public class CommonStatusReportPanel extends JPanel implements ScreenInterface
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonStatusReportPanel.class);

	/** Setting naming the device path of the status file. */
	public static final String STATUS_FILE_PROPERTY = "css.device.statusfile";
	/**
	 * Used when the STATUS_FILE_PROPERTY system property is unset; the last path part also names
	 * the local copy.
	 */
	public static final String DEFAULT_STATUS_FILE_PATH = "/status/status_file.xml";

	/**
	 * Request keys of the FTP_RULES_TABLE rows; download sends them in the order open, get, close.
	 */
	private static final int FTP_GET_REQUEST_KEY = 102;
	private static final int FTP_OPEN_SESSION_KEY = 103;
	private static final int FTP_CLOSE_SESSION_KEY = 104;

	/**
	 * FTP rows of the core multiplexer, as the metadata acquisition uses them.
	 */
	private static final Object[][] FTP_RULES_TABLE = {
		{ new Integer(FTP_GET_REQUEST_KEY), new String[] { "source", "destination" },
			new String[] { "String", "String" }, new Integer(3) },
		{ new Integer(FTP_OPEN_SESSION_KEY), null, null, new Integer(1) },
		{ new Integer(FTP_CLOSE_SESSION_KEY), null, null, new Integer(2) }
	};

	public JTextArea m_reportArea;
	public JButton m_refreshBtn;

	private UIInternalFrame m_window;
	private ErrorPopup m_errPopup = new ErrorPopup();
	/**
	 * Volatile because loadReport sets it, showReport clears it on the event thread, and isLoading
	 * may read it from any thread.
	 */
	private volatile boolean m_loading = false;

	public CommonStatusReportPanel()
	{
		LOG.enter("CommonStatusReportPanel");
		setLayout(new GridBagLayout());
		m_reportArea = new JTextArea(20, 60);
		m_reportArea.setEditable(false);
		m_reportArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		m_refreshBtn = new JButton("Refresh");
		m_refreshBtn.setToolTipText("Read the status report from the device again");
		// A press while a load runs is ignored by the m_loading check in loadReport.
		m_refreshBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadReport();
			}
		});
		LOG.exit("CommonStatusReportPanel");
	}

	public void buildScreen(UIInternalFrame window)
	{
		LOG.enter("buildScreen", window);
		// Stays null until buildScreen runs; until then loads skip locking, and errors always pop
		// up.
		m_window = window;
		GridBagAdder.add(this, new JScrollPane(m_reportArea), 0, 0, 1.0, 1.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.BOTH, 10, 5, 5, 5, 0, 0);
		GridBagAdder.add(this, m_refreshBtn, 0, 1, 0.0, 0.0, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, 5, 5, 10, 5, 0, 0);
		// First load after the components are placed; later showings come through initialize
		// instead.
		loadReport();
		LOG.exit("buildScreen");
	}

	/**
	 * Reads the report again.
	 */
	public void initialize()
	{
		LOG.enter("initialize");
		loadReport();
		LOG.exit("initialize");
	}

	/**
	 * @return the report shown
	 */
	public String getReportText()
	{
		return m_reportArea.getText();
	}

	/**
	 * @return true while a download runs
	 */
	public boolean isLoading()
	{
		return m_loading;
	}

	/**
	 * Starts the download and report off the event thread (not twice at once).
	 */
	public synchronized void loadReport()
	{
		// At most one worker runs at a time; only showReport clears the flag, so a failure that
		// never reaches showReport would block every later load.
		if (m_loading)
		{
			return;
		}
		m_loading = true;
		m_reportArea.setText("Reading the status report from the device...");
		if (m_window != null)
		{
			// Locked before the worker starts; showReport unlocks it after both success and
			// failure.
			m_window.lockWindow();
		}
		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				String report = null;
				String error = null;
				// Any exception from fetchReport becomes the error text and leaves report null.
				try
				{
					report = fetchReport();
				}
				catch (Exception e)
				{
					LOG.error("loadReport - unable to read the status report", e);
					error = "Unable to get the status report from the device: " + e.getMessage();
				}
				final String text = report;
				final String errorText = error;
				// Swing components are updated only on the event thread, so the result is handed
				// over with invokeLater.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						showReport(text, errorText);
					}
				});
			}
		}, "Status report");
		// A daemon worker does not keep the JVM alive if a download is still running.
		worker.setDaemon(true);
		worker.start();
	}

	private void showReport(String report, String error)
	{
		LOG.enter("showReport");
		// Exactly one of the two is non-null, since a successful fetch leaves error null and
		// buildReport never returns null.
		m_reportArea.setText(report != null ? report : error);
		m_reportArea.setCaretPosition(0);
		m_loading = false;
		if (m_window != null)
		{
			m_window.unlockWindow();
		}
		// With a frame that is not visible, an error is only shown in the text area, without a
		// popup.
		if (error != null && (m_window == null || m_window.isVisible()))
		{
			m_errPopup.display(error);
		}
		LOG.exit("showReport");
	}

	/**
	 * Downloads the DTD and the status file and builds the report.
	 */
	String fetchReport() throws Exception
	{
		MetadataAcquisitionInterface acquisition = DeviceInterfaceFactory.getCurrentMetadataAcquisitionObject();
		if (acquisition == null)
		{
			// loadReport catches this, so the user sees "Unable to get the status report from the
			// device: no device is connected".
			throw new IllegalStateException("no device is connected");
		}
		String dtdFile = acquisition.getDTDFile();
		String devicePath = System.getProperty(STATUS_FILE_PROPERTY, DEFAULT_STATUS_FILE_PATH);
		// Example: "/status/status_file.xml" gives "status_file.xml"; a path with no '/' gives
		// lastIndexOf -1 and keeps the whole string.
		String name = devicePath.substring(devicePath.lastIndexOf('/') + 1);
		File statusFile = new File(PathConstants.CSS_TEMPDIR_CHAIN.toString() + name);
		download(devicePath, statusFile.getPath());
		// A null DTD path passes null, which turns validation off in buildReport.
		return buildReport(statusFile, dtdFile == null ? null : new File(dtdFile));
	}

	private void download(String devicePath, String localPath) throws Exception
	{
		// Each download builds its own handler over the core multiplexer, separate from any screen
		// maker's handler.
		CmdHandler handler = new CmdHandler(new CmdHandlerRules(FTP_RULES_TABLE), "Status Report",
			ProtocolMultiplexer.getCoreProtocolMultiplexer());
		// If opening fails, the exception carries its error code and neither get nor close is
		// sent.
		DataObject open = handler.processSyncRequest(FTP_OPEN_SESSION_KEY);
		if (open.getError() != 0)
		{
			throw new Exception("FTP connection failed (" + open.getError() + ")");
		}
		DataObject get = null;
		try
		{
			get = handler.processSyncRequest(FTP_GET_REQUEST_KEY, new Object[] { devicePath, localPath });
		}
		finally
		{
			// Close is sent even when get throws; get's error is checked only after the session is
			// closed.
			handler.processSyncRequest(FTP_CLOSE_SESSION_KEY);
		}
		if (get.getError() != 0)
		{
			throw new Exception("download of " + devicePath + " failed (" + get.getError() + ")");
		}
	}

	/**
	 * Report of a status file: one line per element, indented by depth; an element with only text
	 * shows "name: text" (its name attribute when it has one), attributes follow in brackets.
	 * Differences from the DTD are listed at the end.
	 */
	static String buildReport(File statusFile, final File dtdFile) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validates only when the DTD exists as a local file; otherwise the parse checks only
		// well-formedness and problems stays empty.
		factory.setValidating(dtdFile != null && dtdFile.isFile());
		// Whitespace between elements is dropped only when validating; appendElement also trims
		// the text it shows.
		factory.setIgnoringElementContentWhitespace(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		final List<String> problems = new ArrayList<String>();
		builder.setEntityResolver(new EntityResolver()
		{
			// Any system id ending in ".dtd" resolves to the local DTD, or to empty input when
			// there is none, so the parser never loads the DTD the file names; null lets other
			// entities resolve the default way.
			public InputSource resolveEntity(String publicId, String systemId)
			{
				// Any DTD the file names is the one read from the device.
				if (systemId != null && systemId.endsWith(".dtd"))
				{
					if (dtdFile != null && dtdFile.isFile())
					{
						return new InputSource(dtdFile.toURI().toString());
					}
					return new InputSource(new StringReader(""));
				}
				return null;
			}
		});
		builder.setErrorHandler(new ErrorHandler()
		{
			// Warnings and errors such as DTD mismatches are collected rather than thrown, so the
			// report is still built.
			public void warning(SAXParseException e)
			{
				problems.add("Warning (line " + e.getLineNumber() + "): " + e.getMessage());
			}

			public void error(SAXParseException e)
			{
				problems.add("Error (line " + e.getLineNumber() + "): " + e.getMessage());
			}

			public void fatalError(SAXParseException e) throws SAXParseException
			{
				// A malformed file stops the parse, and the exception reaches loadReport as the
				// error text.
				throw e;
			}
		});
		Document document = builder.parse(statusFile);
		StringBuilder report = new StringBuilder();
		appendElement(report, document.getDocumentElement(), 0);
		if (!problems.isEmpty())
		{
			report.append("\nThe status file does not match its DTD:\n");
			for (String problem : problems)
			{
				report.append("  ").append(problem).append('\n');
			}
		}
		return report.toString();
	}

	private static void appendElement(StringBuilder report, Element element, int depth)
	{
		// Four spaces per depth level; the root is at depth 0.
		for (int i = 0; i < depth; i++)
		{
			report.append("    ");
		}
		List<Element> children = new ArrayList<Element>();
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			// Only element, text and CDATA children count, so comments and processing instructions
			// are skipped; text from several nodes is joined.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				children.add((Element) node);
			}
			else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(node.getNodeValue());
			}
		}
		String label = element.getTagName();
		StringBuilder attributes = new StringBuilder();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			// A name attribute becomes the label only on a leaf element; on an element with
			// children it is listed with the other attributes.
			if (children.isEmpty() && "name".equals(attr.getNodeName()))
			{
				label = attr.getNodeValue();
				continue;
			}
			// Example: <port name="eth0" speed="100">up</port> at depth 1 becomes "    eth0: up
			// [speed = 100]".
			attributes.append(attributes.length() == 0 ? " [" : ", ")
				.append(attr.getNodeName()).append(" = ").append(attr.getNodeValue());
		}
		if (attributes.length() > 0)
		{
			attributes.append(']');
		}
		report.append(label);
		String value = text.toString().trim();
		// Elements with children show no value, so text mixed in beside child elements is not
		// shown.
		if (children.isEmpty())
		{
			report.append(": ").append(value);
		}
		report.append(attributes).append('\n');
		for (Element child : children)
		{
			appendElement(report, child, depth + 1);
		}
	}
}
