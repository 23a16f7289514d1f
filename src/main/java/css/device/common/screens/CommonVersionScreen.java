/*
 * Shows five read-only labels for the connected device. buildScreen places one row per value and
 * fills them through initialize, which the maker calls again each time it shows the screen.
 * initialize reads every value anew from the static getters and unlocks the frame.
 */
package css.device.common.screens;

import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.deviceifcfactory.DeviceInterfaceFactory;
import css.core.util.CssLogger;
import css.core.util.GridBagAdder;
import css.device.common.util.CssServiceJLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pnm.ui.UIInternalFrame;

/**
 * Version screen: the connected device's name, hardware type and the metadata, service and
 * codeplug versions as MetadataAcquisitionService holds them. Values are read again each time the
 * screen is shown.
 */
public class CommonVersionScreen extends JPanel implements ScreenInterface
{
	private static final long serialVersionUID = 1L;
	private static final CssLogger LOG = CssLogger.getCssLogger(CommonVersionScreen.class);

	/**
	 * Shown for a null, empty or blank value.
	 */
	public static final String NOT_AVAILABLE = "N/A";

	public CssServiceJLabel m_deviceNameLbl;
	public CssServiceJLabel m_hardwareTypeLbl;
	public CssServiceJLabel m_metadataVersionLbl;
	public CssServiceJLabel m_serviceVersionLbl;
	public CssServiceJLabel m_codeplugVersionLbl;

	private UIInternalFrame m_window;

	public CommonVersionScreen()
	{
		LOG.enter("CommonVersionScreen");
		setLayout(new GridBagLayout());
		m_deviceNameLbl = new CssServiceJLabel(" ");
		m_hardwareTypeLbl = new CssServiceJLabel(" ");
		m_metadataVersionLbl = new CssServiceJLabel(" ");
		m_serviceVersionLbl = new CssServiceJLabel(" ");
		m_codeplugVersionLbl = new CssServiceJLabel(" ");
		LOG.exit("CommonVersionScreen");
	}

	public void buildScreen(UIInternalFrame window)
	{
		LOG.enter("buildScreen", window);
		// Stays null until buildScreen runs, so an earlier initialize skips unlocking.
		m_window = window;
		addRow(0, "Device Name:", m_deviceNameLbl);
		addRow(1, "Hardware Type:", m_hardwareTypeLbl);
		addRow(2, "Metadata Version:", m_metadataVersionLbl);
		addRow(3, "Service Version:", m_serviceVersionLbl);
		addRow(4, "Codeplug Version:", m_codeplugVersionLbl);
		// Pushes the rows to the top.
		GridBagAdder.add(this, new JLabel(""), 0, 5, 1.0, 1.0, 2, 1,
			GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0);
		// Fills the labels the first time; later showings call initialize directly.
		initialize();
		LOG.exit("buildScreen");
	}

	/**
	 * Shows the versions held now.
	 */
	public void initialize()
	{
		LOG.enter("initialize");
		String deviceName = MetadataAcquisitionService.getDeviceName();
		// Falls back to the device interface factory's name when the metadata service has none; if
		// both are null, the label shows N/A.
		if (deviceName == null)
		{
			deviceName = DeviceInterfaceFactory.getCurrentDeviceName();
		}
		m_deviceNameLbl.setText(textOf(deviceName));
		m_hardwareTypeLbl.setText(textOf(MetadataAcquisitionService.getHardwareType()));
		m_metadataVersionLbl.setText(textOf(MetadataAcquisitionService.getMetadataVersion()));
		m_serviceVersionLbl.setText(textOf(MetadataAcquisitionService.getServiceVersion()));
		m_codeplugVersionLbl.setText(textOf(MetadataAcquisitionService.getCodeplugVersion()));
		if (m_window != null)
		{
			// The frame is unlocked once all five labels hold their values.
			m_window.unlockWindow();
		}
		LOG.exit("initialize");
	}

	private void addRow(int row, String label, JLabel value)
	{
		GridBagAdder.add(this, new JLabel(label), 0, row, 0.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 10, 5, 5, 0, 0);
		// The value column alone has horizontal weight 1.0, so it takes the extra width, while the
		// label column keeps its preferred size.
		GridBagAdder.add(this, value, 1, row, 1.0, 0.0, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 5, 5, 10, 0, 0);
	}

	private static String textOf(String value)
	{
		// Example: "  " gives "N/A", while " 1.2 " is returned untrimmed.
		return (value == null || value.trim().length() == 0) ? NOT_AVAILABLE : value;
	}
}
