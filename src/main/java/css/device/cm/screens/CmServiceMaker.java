/*
 * Registers the CM device service by sending one synchronous build command that carries the device
 * OID table, then loads the comparator popup messages if the build succeeds.
 */
package css.device.cm.screens;

import css.core.service.CmdHandler;
import css.core.service.CmdHandlerRules;
import css.core.service.ServiceMaker;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.util.CssConstants;
import css.core.util.CssErrorCodes;
import css.core.util.DeviceConstants;
import css.core.util.popup.PopupProperties;
import css.device.cm.tables.CmOidTable;
import css.device.cm.tables.GrvOidTable;

public class CmServiceMaker extends ServiceMaker implements CssErrorCodes,
		CssConstants, CmOidTable, GrvOidTable
{
	public int initiateService()
	{
		int status = 0;

		// Command Handler Rules Table
		final int BUILD_SERVICE = 1009;

		// The single row uses 1009 both as its key and as its final cell.
		Object[][] rulesTable =
			new Object[][]
			            {
				{ new Integer(BUILD_SERVICE), 
						new String[] { "deviceOidParName" },
						new String[] { "Object[][]" },
						new Integer(BUILD_SERVICE) 
				}
		};

		ServiceProtocolMultiplexer spm =
			ServiceProtocolMultiplexer.getServiceProtocolMultiplexer();
		CmdHandlerRules cmdHandlerRules = new CmdHandlerRules(rulesTable);

		CmdHandler handler =
			new CmdHandler(cmdHandlerRules, "CM Service Initialization", spm);

		// The OID table is GRV_OID_TABLE when isGRV8000Comparator() is true and CM_OID_TABLE
		// otherwise; only the request's error code is kept.
		status =
			handler.processSyncRequest(BUILD_SERVICE,
					CmStatusPanelScreen.isGRV8000Comparator() ? new Object[] { GrvOidTable.GRV_OID_TABLE }
								: new Object[] { CmOidTable.CM_OID_TABLE }).getError();

		// Popup messages are loaded only after a zero status, and their result then becomes the
		// return value. A nonzero build error is returned as is, though m_deviceType is still set
		// to CM.
		if (status == 0)
		{
			status =
				PopupProperties
						.addMessages(DeviceConstants.COMPARATOR_SERVICE_ERROR_MESSAGES_FILE);
		}
		m_deviceType = "CM";

		return status;
	}
}
