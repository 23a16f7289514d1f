/*
 * Opens CM service screens by operation name, matched without regard to case. Each screen maker is
 * created and built on the first request for its screen and kept in a field of this handler. Later
 * requests for that screen call initialize on the same maker instead of building again. Requests
 * for the local status screen are logged as errors and unknown names as warnings, and nothing is
 * opened for either.
 */
package css.device.cm.screens;

import css.core.appservices.cs.ConnectionService;
import css.core.util.CssConstants;
import css.core.util.CssLogger;
import css.device.common.screens.CommonNewVlanScreenMaker;
import css.device.common.screens.CommonStatusReportPanelMaker;
import css.device.common.screens.CommonVersionMaker;

import pnm.util.OperationHandlerIfc;

public class CmServiceOperationalHandler implements OperationHandlerIfc, CssConstants
{
	private static final CssLogger LOG = 
									CssLogger.getCssLogger(CmServiceOperationalHandler.class);

    /**
     * Each field stays null until its screen is first requested, so one handler instance holds at
     * most one maker per screen.
     */
    private CommonVersionMaker cmVersionMaker;
    private CommonStatusReportPanelMaker cmStatusReportPanelMaker;
    private CmChannelNumberScreenMaker cmChannelNumberScreenMaker;
    private CommonNewVlanScreenMaker cmVlanScreenMaker;
    private CommonCmStatusPanelScreenMaker cmStatusPanelScreenMaker;
    private CmBatteryEqualizationScreenMaker cmBatteryEqualizationScreenMaker;

    /**
     * Branches are tested in order and the first case-insensitive match wins; for example, "vlan
     * screen" selects the Vlan branch.
     */
    public void operationSelected (String operationName, Object data)
    {
        if (operationName.equalsIgnoreCase ("Version Screen"))
        {
            if (cmVersionMaker == null)
            {
              cmVersionMaker = new CommonVersionMaker();
              cmVersionMaker.buildService();
            }
            else
            {
              cmVersionMaker.initialize();
            }
        }
        else if (operationName.equalsIgnoreCase ("Local Status Screen"))
        {
        	LOG.error("Operation: "+operationName + " not handled in this class.");
        }
        else if (operationName.equalsIgnoreCase ("Status Panel Screen"))
        {
            // The maker subclass is chosen from the comparator kind only while the field is still
            // null: conventional first, then GRV8000, otherwise trunk. Later calls reuse that
            // instance even if the comparator checks would now give a different answer.
            if (cmStatusPanelScreenMaker == null)
            {
            	if (CmStatusPanelScreen.isConventionalComparator())
            	{
            		cmStatusPanelScreenMaker = new ConvCMStatusPanelScreenMaker();	
            	}
            	else if (CmStatusPanelScreen.isGRV8000Comparator())
            	{
            		cmStatusPanelScreenMaker = new GRVCmStatusPanelScreenMaker();	
            	}
            	else
            	{
            		cmStatusPanelScreenMaker = new TrunkCmStatusPanelScreenMaker();
            	}
              cmStatusPanelScreenMaker.buildService();
            }
            else
            {
              cmStatusPanelScreenMaker.initialize();
            }
        }
        else if (operationName.equalsIgnoreCase ("Status Report Screen"))
        {
        	if (cmStatusReportPanelMaker == null)
            {
        		cmStatusReportPanelMaker = new CommonStatusReportPanelMaker();
        		cmStatusReportPanelMaker.buildService();
            }
            else
            {
            	cmStatusReportPanelMaker.initialize();
            }
        }
        else if (operationName.equalsIgnoreCase ("Vlan Screen"))
        {
            if (cmVlanScreenMaker == null)
            {
            	cmVlanScreenMaker = new CommonNewVlanScreenMaker();
            	cmVlanScreenMaker.buildService();
            }
            else
            {
            	cmVlanScreenMaker.initialize();
            }
        }
        else if (operationName.equalsIgnoreCase ("Channel Number Screen"))
        {
        	if (cmChannelNumberScreenMaker == null)
        	{
        		cmChannelNumberScreenMaker = new CmChannelNumberScreenMaker();
        		cmChannelNumberScreenMaker.buildService();
        	}
        	else
        	{
        		cmChannelNumberScreenMaker.initialize();
        	}
        }
        else if (operationName.equalsIgnoreCase ("Battery Equalization Screen"))
        {
        	// The battery screen opens only when requestConnectionType("serial") returns true. On
        	// false nothing is created, initialized or logged, and a maker built earlier stays
        	// untouched.
        	if(ConnectionService.requestConnectionType("serial"))
        	{
	        	if (cmBatteryEqualizationScreenMaker == null)
	        	{
	        		cmBatteryEqualizationScreenMaker = new CmBatteryEqualizationScreenMaker();
	        		cmBatteryEqualizationScreenMaker.buildService();
	        	}
	        	else
	        	{
	        		cmBatteryEqualizationScreenMaker.initialize();
	        	}  
	        }
        }
        else
        {
        	LOG.warn("No such operation name exist: "+ operationName);
        }
    }
}
