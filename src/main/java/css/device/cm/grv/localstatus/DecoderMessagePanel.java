/*
 * Swing panel that lets the user pick a decoder message type, sends that choice to the device over
 * the panel's session, and lists the decoded diagnostic messages that come back. Incoming
 * real-time data enters through decode, which picks an FspDecoder by the data's class name or
 * first parameter name. That decoder parses text and timestamp, puts the row at the top of a table
 * capped at 100 rows, and appends it to a log file while capturing is on. The combo listener, the
 * start and stop buttons and the frame-closing listener share the fileLogger field and one button
 * cell. init sets the starting state after construction.
 */
package css.device.cm.grv.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.FrameClosingListener;
import css.core.screens.component.ServicePanel;
import css.core.service.Convert;
import css.core.service.NotFoundException;
import css.core.service.session.CommandConfiguration;
import css.core.service.session.Operation;
import css.core.service.session.Task;
import css.core.util.CssLogger;
import css.core.util.DateAndTimeConversion;
import css.core.util.component.SilentComboBox;
import css.core.util.popup.ErrorPopup;
import css.device.cm.common.fsp.RealTimeDataDecoder;
import css.device.cm.common.fsp.StatusCommand;
import css.device.cm.common.fsp.StatusOperation;
import css.device.cm.grv.localstatus.status.DecoderMessage;
import css.device.common.util.FileLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import pnm.util.path.PathConstants;

public class DecoderMessagePanel extends ServicePanel {

	private static final long serialVersionUID = 1575744097512566937L;
	private static final CssLogger LOG = CssLogger.getCssLogger(DecoderMessagePanel.class);
	
	private static final String DECODER_MESSAGES = "Decoder Message Type";
	
	private static final String CLEAR = "Clear";
	
	private static final String START_CAPTURE = "Start Capturing";
	
	private static final String STOP_CAPTURE = "Stop Capturing";
	
	private static final String CLEAR_TOOLTIP = "Press to clear the table with diagnostic messages.";
	
	private static final String CAPTURE_STOP_TOOLTIP = "Press End Capturing button to close messages log file.";
	
	private static final String CAPTURE_TOOLTIP_CODE = "Press Start Capturing button to choose the file the messages will be logged to.";
	
	private static final String DECODER_TOOLTIP_CODE = "Select type of diagnostic messages.";
	
	private static final String START_CAPTURING_BUTTON_STATUS_MSG = "Press Start Capturing button to choose the file the messages will be logged to.";

	private SilentComboBox<DecoderMessage> decoderMessageComboBox;
	private JButton startCapturingButton;
	private JButton stopCapturingButton;
	private JButton clearButton;
	
	/**
	 * Clone of the constraints for column 2, row 0, reused so the start and stop buttons always
	 * swap into the same cell.
	 */
	private GridBagConstraints capturingButtonsGrid;
	/**
	 * Holds the combo box and start button with their status texts, handed out through
	 * getStatusBarComponents.
	 */
	private Set<ServicePanel.StatusBarComponent> statusBarComponents = new HashSet<>();
	
	private DecoderMessageTable table;
	private JPanel capturingPanel;

	/**
	 * Set and cleared by the button handlers and the close path; volatile so the decoder sees the
	 * latest value, and it copies the field into a local before use.
	 */
	private volatile FileLogger fileLogger;

	/**
	 * The disabled type is both the starting selection and the choice that turns capturing off.
	 */
	private static final DecoderMessage DECODER_TYPE_DEFAULT_VALUE = DecoderMessage.DISABLED;
	
	/**
	 * The constructor for the decoder messages panel, initializing it visually.
	 */
	public DecoderMessagePanel() {
		// One column, two rows: the capture controls keep their natural height (weighty 0), and
		// the table takes all extra vertical space (weighty 1, fill BOTH).
		setLayout(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.weightx = 1;

		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 5, 5, 5);
		add(createCapturingPanel(), gbc);

		gbc.gridy = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10, 5, 5, 5);
		add(createTable(), gbc);

		// Must come after both builders, since the listeners use the combo box, buttons and table
		// they create.
		addControllers();
	}

	private void addControllers() {
		// Runs on each selection change: the buttons change at once, then the chosen type's code
		// goes to the device as a single byte.
		decoderMessageComboBox.addItemListener(e -> {
			final DecoderMessage selectedItem = (DecoderMessage) DecoderMessagePanel.this.decoderMessageComboBox.getSelectedItem();
			if (selectedItem == DECODER_TYPE_DEFAULT_VALUE) {
				disableCapturingButtons();
			} else {
				enableCapturingButtons();
			}
			
			getSession().send(Task.of(
					(code, output) -> {
						if (code != 0) {
							LOG.info("Decoder message type send action returned error code: " + code);
						}
						// The log file is closed only in the reply callback, and it is closed even
						// if the reply carries a non-zero error code.
						if (selectedItem == DECODER_TYPE_DEFAULT_VALUE) {
							closeCapturingLogFile();
						}
					}, 
					StatusOperation.DECODER_MESSAGE_TYPE_SET.getKey(), 
					StatusCommand.MESSAGE_DECODER_VALUE.generate(Integer.valueOf(selectedItem.getCode()).byteValue())
			));
		});
		
		startCapturingButton.addActionListener(e -> {
			// The chooser opens in the logs directory; if the user cancels, nothing changes.
			final JFileChooser fileChooser = new JFileChooser(PathConstants.CSS_LOGS_CHAIN.toString());
			if (fileChooser.showSaveDialog(capturingPanel) == JFileChooser.APPROVE_OPTION) {
				fileLogger = new FileLogger(fileChooser.getSelectedFile());
				// If logging cannot start, the popup shows the logger's status and the field is
				// reset to null so the decoder writes nothing; only success swaps start for stop.
				if (!fileLogger.startLogging()) {
					new ErrorPopup().display(fileLogger.getStatusMessage());
					fileLogger = null;
				} else {
					switchButtons(startCapturingButton, stopCapturingButton);
				}
			}
		});
		
		stopCapturingButton.addActionListener(e -> {
			// Puts the start button back before closing, so the panel shows start even if closing
			// the file fails.
			switchButtons(stopCapturingButton, startCapturingButton);
			closeCapturingLogFile();
		}
		);
		
		// Empties only the on-screen rows; an open log file keeps what was already written.
		clearButton.addActionListener(e -> table.clear());
	}

	private void switchButtons(JButton toRemove, JButton toAdd) {
		capturingPanel.remove(toRemove);
		capturingPanel.add(toAdd, capturingButtonsGrid);
		// A container that is already shown is not laid out again after remove and add, so
		// revalidate and repaint are needed for the swap to appear.
		capturingPanel.revalidate();
		capturingPanel.repaint();
	}
	
	/**
	 * Maps incoming real-time data to a parse routine for this panel. The static table is keyed by
	 * each constant's operation: its transformation class name if set, otherwise the name of each
	 * command configuration.
	 */
	private enum FspDecoder implements RealTimeDataDecoder<DecoderMessagePanel> {
		
		MESSAGE_DECODER(StatusOperation.DECODER_MESSAGE_TYPE_GET) {

			@Override
			public void decode(FspRealTimeDataObject realTimeData, DecoderMessagePanel view) {
				// Expected layout: bytes 0 to 49 hold zero-terminated text and bytes 50 to 53 a
				// four-byte timestamp, so data shorter than 54 bytes throws an index error.
				final int MESSAGE_DATA_LENGTH = 50;
				final int TIMESTAMP_DATA_LENGTH = 4;
				final int TIMESTAMP_DATA_START_POSITION = 50;
				
				final byte[] data = realTimeData.getData();
				final StringBuilder message = new StringBuilder();
				// Each byte becomes one char by a plain cast, stopping at the first zero; bytes
				// 'O','K',0 give "OK", and 50 non-zero bytes give a 50-char message.
				for (int i = 0; i < MESSAGE_DATA_LENGTH; i++) {
					if (data[i] == 0) {
						break;
					} else {
						message.append((char) data[i]);
					}
				}
				
				final byte[] timestamp = new byte[TIMESTAMP_DATA_LENGTH];
				for (int i = 0; i < TIMESTAMP_DATA_LENGTH; i++) {
					timestamp[i] = data[TIMESTAMP_DATA_START_POSITION + i];
				}
				
				// Convert.toInteger turns the four bytes into one int, which then supplies both
				// the date and the time strings.
				final int unixTimestamp = Convert.toInteger(timestamp);
				final DecoderData decoderData = new DecoderData(
						DateAndTimeConversion.getDate(unixTimestamp), 
						DateAndTimeConversion.getTime(unixTimestamp), 
						message.toString()
				);
				
				// The row is added before the file write, so a failed write still shows the
				// message on screen.
				view.table.addLogData(decoderData);

				// Read once, since stopping on another thread may set the field to null meanwhile.
				final FileLogger fileLogger = view.fileLogger;
				if (fileLogger != null) {
					if (!fileLogger.appendString(decoderData.getFileLogMessage())) {
						new ErrorPopup().display(fileLogger.getStatusMessage());
					}
				}
			}
		};

		/**
		 * A later constant with the same key would overwrite an earlier one in this map.
		 */
		private static final Map<String, RealTimeDataDecoder<DecoderMessagePanel>> commandNameToDecoder = new HashMap<>();

		private Operation operation;
		private static final CssLogger LOG = CssLogger.getCssLogger(FspDecoder.class);

		static {
			// Runs after all constants are built, so each operation is already set.
			for (FspDecoder decoder : values()) {
				Class<? extends FspRealTimeDataObject> type = decoder.operation.getTransformationClass();
				if (type != null) {
					commandNameToDecoder.put(type.getName(), decoder);
				} else {
					for (CommandConfiguration conf : decoder.operation.getCommandsConfigurations()) {
						commandNameToDecoder.put(conf.getName(), decoder);
					}
				}
			}
		}

		private FspDecoder(Operation operation) {
			this.operation = operation;
		}

		/**
		 * Tries the runtime class name first, then the first parameter name; returns null when
		 * neither matches.
		 */
		public static RealTimeDataDecoder<DecoderMessagePanel> findDecoderFor(FspRealTimeDataObject data) {
			RealTimeDataDecoder<DecoderMessagePanel> decoder = commandNameToDecoder.get(data.getClass().getName());

			if (decoder == null) {
				decoder = commandNameToDecoder.get(decodeCommandName(data));
			}

			return decoder;
		}

		/**
		 * A missing parameter is logged at debug level and turned into null instead of an
		 * exception.
		 */
		private static String decodeCommandName(FspRealTimeDataObject data) {
			try {
				return data.getName(0);
			} catch (NotFoundException e) {
				LOG.debug("Could not find parameters for data " + data.toString());
				return null;
			}
		}
	}

	/**
	 * Row 0 holds the label, combo box, start button (column 2) and clear button (column 3); the
	 * stop button is added only when swapped in. Row 1 holds rigid spacers that fix column widths
	 * of 150, 170, 150 and 150 pixels, and column 4, with weightx 1, takes any extra width so the
	 * controls stay at the left.
	 */
	private Component createCapturingPanel() {
		final Border innerBorder = BorderFactory.createEmptyBorder(1, 3, 1, 2);
		final Border fieldBox = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
					BevelBorder.LOWERED, getBackground().brighter(), getBackground().darker()),
			innerBorder);

		final GridBagConstraints frameGBC = new GridBagConstraints();
		frameGBC.anchor = GridBagConstraints.CENTER;
		frameGBC.fill = GridBagConstraints.BOTH;
		frameGBC.insets = new Insets(10, 5, 3, 5);
		frameGBC.weightx = 0;
		frameGBC.weighty = 0;

		capturingPanel = new JPanel(new GridBagLayout());
		final TitledBorder etchedTitledBorder = BorderFactory.createTitledBorder("");
		capturingPanel.setBorder(etchedTitledBorder);

		frameGBC.gridwidth = 1;
		frameGBC.gridy = 0;

		frameGBC.gridx = 0;
		capturingPanel.add(new ComponentWrapper<>(this, new JLabel(DECODER_MESSAGES))
				.setToolTipCode(DECODER_TOOLTIP_CODE).build(), frameGBC
		);
		
		frameGBC.gridx = 1;
		decoderMessageComboBox = new ComponentWrapper<>(this, new SilentComboBox<>(DecoderMessage.values()))
			.setToolTipCode(DECODER_TOOLTIP_CODE)
			.setBorder(fieldBox).build();
		decoderMessageComboBox.setEditable(false);
		capturingPanel.add(decoderMessageComboBox, frameGBC);
		
		startCapturingButton = new JButton();
		startCapturingButton.setText(START_CAPTURE);
		startCapturingButton.setToolTipText(CAPTURE_TOOLTIP_CODE);
		
		stopCapturingButton = new JButton();
		stopCapturingButton.setText(STOP_CAPTURE);
		stopCapturingButton.setToolTipText(CAPTURE_STOP_TOOLTIP);
		
		clearButton = new JButton();
		clearButton.setText(CLEAR);
		clearButton.setToolTipText(CLEAR_TOOLTIP);
		
		frameGBC.gridx = 2;
		// Cloned before later changes to frameGBC, so it keeps column 2, row 0 and the first row's
		// insets.
		capturingButtonsGrid = (GridBagConstraints) frameGBC.clone();
		capturingPanel.add(startCapturingButton, frameGBC);
		
		frameGBC.gridx = 3;
		capturingPanel.add(clearButton, frameGBC);
		
		statusBarComponents.add(new StatusBarComponent(this, decoderMessageComboBox, DECODER_TOOLTIP_CODE));
		statusBarComponents.add(new StatusBarComponent(this, startCapturingButton, START_CAPTURING_BUTTON_STATUS_MSG));
		
		frameGBC.gridy = 1;
		frameGBC.gridwidth = 1;
		frameGBC.insets = new Insets(3, 5, 3, 5);
		frameGBC.gridx = 0;
		capturingPanel.add(Box.createRigidArea(new Dimension(150, 1)), frameGBC);
		
		frameGBC.gridx = 1;
		capturingPanel.add(Box.createRigidArea(new Dimension(170, 1)), frameGBC);
		
		frameGBC.gridx = 2;
		capturingPanel.add(Box.createRigidArea(new Dimension(150, 1)), frameGBC);
		
		frameGBC.gridx = 3;
		capturingPanel.add(Box.createRigidArea(new Dimension(150, 1)), frameGBC);
		
		frameGBC.gridx = 4;
		frameGBC.weightx = 1;
		capturingPanel.add(Box.createRigidArea(new Dimension(1, 1)), frameGBC);
		
		capturingPanel.setMinimumSize(capturingPanel.getSize());
		return capturingPanel;
	}
	
	private void enableCapturingButtons() {
		// Container.remove does nothing if stop is not showing, and adding start again moves it
		// into the shared cell, so either starting layout ends with start showing.
		capturingPanel.remove(stopCapturingButton);
		capturingPanel.add(startCapturingButton, capturingButtonsGrid);
		startCapturingButton.setEnabled(true);
		clearButton.setEnabled(true);
		capturingPanel.revalidate();
		capturingPanel.repaint();
	}

	private void disableCapturingButtons() {
		capturingPanel.remove(stopCapturingButton);
		capturingPanel.add(startCapturingButton, capturingButtonsGrid);
		// The log file is not closed here; the combo listener closes it once the device replies.
		startCapturingButton.setEnabled(false);
		clearButton.setEnabled(false);
		capturingPanel.revalidate();
		capturingPanel.repaint();
	}

	/**
	 * Always clears the field after a stop attempt, even if stopping fails, so a second call does
	 * nothing.
	 */
	private void closeCapturingLogFile() {
		if (fileLogger != null) {
			if (!fileLogger.stopLogging()) {
				new ErrorPopup().display(fileLogger.getStatusMessage());
			}
			fileLogger = null;
		}
	}

	private JComponent createTable() {
		table = new DecoderMessageTable(new DecoderTableModel());
		final JScrollPane pane = new JScrollPane();
		pane.setViewportView(table);
		// The scroll pane's preferred size is taken from the table's preferred viewport size.
		pane.setPreferredSize(table.getPreferredScrollableViewportSize());
		
		return pane;
	}

	/**
	 * Disables start and clear directly and resets the combo to the disabled type with the silent
	 * setter.
	 */
	public void init() {
		startCapturingButton.setEnabled(false);
		clearButton.setEnabled(false);
		decoderMessageComboBox.setSelectedItemSilently(DECODER_TYPE_DEFAULT_VALUE);
	}
	
	public Set<StatusBarComponent> getStatusBarComponents() {
		return statusBarComponents;
	}

	/**
	 * Only acts when a type other than disabled is chosen: it closes any capture file and tells
	 * the device to go back to the disabled type, and the reply only logs a non-zero code.
	 */
	public FrameClosingListener getFrameClosingListener() {
		return () -> {
			if (decoderMessageComboBox.getSelectedItem() != DECODER_TYPE_DEFAULT_VALUE) {
				closeCapturingLogFile();
				getSession().send(Task.of(
						(code, output) -> {
							if (code != 0) {
								LOG.info("Decoder message type send action returned error code: " + code);
							}
						}, 
						StatusOperation.DECODER_MESSAGE_TYPE_SET.getKey(), 
						StatusCommand.MESSAGE_DECODER_VALUE.generate(Integer.valueOf(DECODER_TYPE_DEFAULT_VALUE.getCode()).byteValue())
				));
			}
		};
	}
	
	/**
	 * Method which decodes incoming data and adds it to the messages table and also to capturing log file if
	 * capturing is on.
	 * 
	 * @param data
	 *            The incoming real time data.
	 */
	public void decode(FspRealTimeDataObject data) {
		// Data without a matching decoder is dropped without notice.
		RealTimeDataDecoder<DecoderMessagePanel> decoder = FspDecoder.findDecoderFor(data);
		if (decoder != null) {
			decoder.decode(data, this);
		}
	}

	private enum DecoderColumn {
		/**
		 * Only the date column has a width limit of 140; MESSAGE keeps a null maxWidth and takes
		 * the remaining width.
		 */
		DATE_TIME("Date and Time", 0, Integer.valueOf(140)), 
		MESSAGE("Message", 1);
		
		private static Map<Integer, DecoderColumn> indexToColumn = new HashMap<>();
		
		private String name;
		private int columnIndex;
		private Integer maxWidth;
		
		static {
			for (DecoderColumn column : values()) {
				indexToColumn.put(Integer.valueOf(column.columnIndex), column);
			}
		}
		
		private DecoderColumn(String name, int index) {
			this.name = name;
			this.columnIndex = index;
		}
		
		private DecoderColumn(String name, int index, Integer maxWidth) {
			this.name = name;
			this.columnIndex = index;
			this.maxWidth = maxWidth;
		}
		
		/**
		 * Each name goes to its column index, giving {"Date and Time", "Message"}.
		 */
		public static Object[] transformToTableColumnIdentifiers() {
			Object[] identifiers = new Object[values().length];
			for (DecoderColumn column : values()) {
				identifiers[column.getIndex()] = column.getName();
			}
			return identifiers;
		}

		/**
		 * Zero rows of two columns, so the table starts empty.
		 */
		public static Object[][] transformToTableData() {
			Object[][] data = new Object[0][values().length];
			return data;
		}
		
		Integer getMaxWidth() {
			return maxWidth;
		}
		
		int getIndex() {
			return columnIndex;
		}
		
		String getName() {
			return name;
		}
	}
	
	private static class DecoderData {
		
		private String date;
		private String time;
		private String message;
		
		DecoderData(String date, String time, String message) {
			this.date = date;
			this.time = time;
			this.message = message;
		}

		String getFileLogMessage() {
			// Gives one line per message, for example date + " " + time + "::OK" followed by a
			// newline.
			return date + " " + time + "::" + message + "\n";
		}

		Vector<String> getTableMessage() {
			// Element order must follow the column indices: date and time at 0, message at 1.
			Vector<String> tableRowData = new Vector<>(DecoderColumn.values().length);
			tableRowData.addElement(date + " " + time);
			tableRowData.addElement(message);
			return tableRowData;
		}
	}
	
	private class DecoderMessageTable extends JTable {

		private static final long serialVersionUID = 2552396651974077755L;
		
		DecoderMessageTable(DecoderTableModel tableModel) {
			super(tableModel);
			for (DecoderColumn column : DecoderColumn.values()) {
				// Sets both preferred and maximum width from the column's limit; columns without a
				// limit keep the default.
				if (column.maxWidth != null) {
					TableColumn tableColumn = getColumnModel().getColumn(column.getIndex());
					tableColumn.setPreferredWidth(column.getMaxWidth());
					tableColumn.setMaxWidth(column.getMaxWidth());
				}
			}
		}
		
		/**
		 * Goes through the outer panel's table field, which holds this table once createTable has
		 * run.
		 */
		void addLogData(DecoderData data) {
			((DecoderTableModel) DecoderMessagePanel.this.table.getModel()).insertData(data);
		}
	
		void clear() {
			((DecoderTableModel) DecoderMessagePanel.this.table.getModel()).setRowCount(0);
		}
	}

	private class DecoderTableModel extends DefaultTableModel {

		private static final long serialVersionUID = -5513265390140535240L;
		
		private static final int MAX_ROW = 100;

		DecoderTableModel() {
			super(DecoderColumn.transformToTableData(), DecoderColumn.transformToTableColumnIdentifiers());
		}
		
		/**
		 * The newest row goes to index 0. With 100 rows, the oldest row at index 99 is removed
		 * first, so 100 becomes 99 and then 100 again, and the count never exceeds the cap.
		 */
		void insertData(DecoderData data) {
			if (getRowCount() >= MAX_ROW) {
				removeRow(MAX_ROW - 1);
			}
			
			insertRow(0, data.getTableMessage());
		}
	}
}
