/*
 * Maps OID name strings to dotted numeric OID strings, each paired with a Byte. Each row of
 * GRV_OID_TABLE holds three values in the order name, OID, Byte. The name constants declared above
 * supply the first value of most rows. As interface fields, all of these are implicitly public,
 * static and final, and any implementing class can use them without qualification.
 */
package css.device.cm.tables;

public interface GrvOidTable
{
    // -- Strings for the names of the oids we use
    public static final String sConvCMGen2ChannelNumber                     = "convCMGen2ChannelNumber";
    public static final String sConvCMGen2ComparatorName                    = "convCMGen2ComparatorName";
    public static final String sConvCMGen2State                             = "convCMGen2State";
    public static final String sConvCMGen2Cause                             = "convCMGen2Cause";
    public static final String sConvCMGen2InstanceID                        = "convCMGen2InstanceID";
    public static final String sConvCMGen2RequestedState                    = "convCMGen2RequestedState";
    public static final String sConvCMGen2SubSiteState                      = "convCMGen2SubSiteState";
    public static final String sConvCMGen2SubSiteCause                      = "convCMGen2SubSiteCause";
    public static final String sConvCMGen2SubSiteInstanceID                 = "convCMGen2SubSiteInstanceID";
    /**
     * The three power-supply fields say ConvCMGen2, but their stored names begin with cm. Matching
     * against the table uses the stored string, not the field name.
     */
    public static final String sConvCMGen2PwrSupplyState                    = "cmPwrSupplyState";
    public static final String sConvCMGen2PwrSupplyCause                    = "cmPwrSupplyCause";
    public static final String sConvCMGen2PwrSupplyInstanceID               = "cmPwrSupplyInstanceID";
    public static final String sConvCMGen2InfraLinkState                    = "convCMGen2InfraLinkState";
    public static final String sConvCMGen2InfraLinkCause                    = "convCMGen2InfraLinkCause";
    public static final String sConvCMGen2InfraLinkInstanceID               = "convCMGen2InfraLinkInstanceID";
    /**
     * The station control board keys fill the platform section of the table. Both their state row
     * and their instance ID row use OIDs under the same .22.2.2.2.1 branch as the power-supply
     * rows' .22 prefix, not the .47 branch used by most GRV attributes.
     */
    public static final String brPlatStnCtrlBrdState                        = "brPlatStnCtrlBrdState";
    public static final String brPlatStnCtrlBrdCause                        = "brPlatStnCtrlBrdCause";
    public static final String brPlatStnCtrlBrdAlarmCode                    = "brPlatStnCtrlBrdAlarmCode";
    public static final String brPlatStnCtrlBrdText                         = "brPlatStnCtrlBrdText";
    public static final String brPlatStnCtrlBrdInstanceID                   = "brPlatStnCtrlBrdInstanceID";
    public static final String sConvCMGen2MainAltState                      = "convCMGen2MainAltState";
    public static final String sConvCMGen2MainAltCause                      = "convCMGen2MainAltCause";
    public static final String sConvCMGen2MainAltInstanceID                 = "convCMGen2MainAltInstanceID";
    public static final String sConvCMGen2RedundantAgentState               = "convCMGen2RedundantAgentState";

    // -- These must match the declared strings for the oid names
    public static final Object[][] GRV_OID_TABLE =
    {
        // GRV attributes
        {sConvCMGen2ChannelNumber,                          ".1.3.6.1.4.1.161.3.6.47.2.2.4.1.1",        new Byte((byte)2)},
        {sConvCMGen2ComparatorName,                         ".1.3.6.1.4.1.161.3.6.47.2.2.4.1.2",        new Byte((byte)4)},
        {sConvCMGen2State,                                  ".1.3.6.1.4.1.161.3.6.47.2.2.2.1.2",        new Byte((byte)2)},
        {sConvCMGen2Cause,                                  ".1.3.6.1.4.1.161.3.6.47.2.2.2.1.4",        new Byte((byte)2)},
        {sConvCMGen2InstanceID,                             ".1.3.6.1.4.1.161.3.6.47.2.2.2.1.7",        new Byte((byte)2)},
        {sConvCMGen2RequestedState,                         ".1.3.6.1.4.1.161.3.6.47.2.2.2.1.3",        new Byte((byte)2)},
        {sConvCMGen2SubSiteState,                           ".1.3.6.1.4.1.161.3.6.47.2.3.2.1.2",        new Byte((byte)2)},
        {sConvCMGen2SubSiteCause,                           ".1.3.6.1.4.1.161.3.6.47.2.3.2.1.4",        new Byte((byte)2)},
        {sConvCMGen2SubSiteInstanceID,                      ".1.3.6.1.4.1.161.3.6.47.2.3.2.1.7",        new Byte((byte)2)},
        {sConvCMGen2PwrSupplyState,                         ".1.3.6.1.4.1.161.3.6.22.2.5.2.1.2",        new Byte((byte)2)},
        {sConvCMGen2PwrSupplyCause,                         ".1.3.6.1.4.1.161.3.6.22.2.5.2.1.4",        new Byte((byte)2)},
        {sConvCMGen2PwrSupplyInstanceID,                    ".1.3.6.1.4.1.161.3.6.22.2.5.2.1.1000",     new Byte((byte)2)},
        {sConvCMGen2InfraLinkState,                         ".1.3.6.1.4.1.161.3.6.47.2.5.2.1.2",        new Byte((byte)2)},
        {sConvCMGen2InfraLinkCause,                         ".1.3.6.1.4.1.161.3.6.47.2.5.2.1.4",        new Byte((byte)2)},
        {sConvCMGen2InfraLinkInstanceID,                    ".1.3.6.1.4.1.161.3.6.47.2.5.2.1.7",        new Byte((byte)2)},
        {sConvCMGen2RedundantAgentState,                    ".1.3.6.1.4.1.161.3.5.5.2",                 new Byte((byte)2)},
        // GRV platform attributes
        {brPlatStnCtrlBrdState,                             ".1.3.6.1.4.1.161.3.6.22.2.2.2.1.2",        new Byte((byte)2)},
        {brPlatStnCtrlBrdCause,                             ".1.3.6.1.4.1.161.3.6.22.2.2.2.1.4",        new Byte((byte)2)},
        {brPlatStnCtrlBrdAlarmCode,                         ".1.3.6.1.4.1.161.3.6.22.2.2.2.1.5",        new Byte((byte)2)},
        {brPlatStnCtrlBrdText,                              ".1.3.6.1.4.1.161.3.6.22.2.2.2.1.6",        new Byte((byte)2)},
        {brPlatStnCtrlBrdInstanceID,                        ".1.3.6.1.4.1.161.3.6.22.2.2.2.1.1000",     new Byte((byte)2)},
        {sConvCMGen2MainAltState,                           ".1.3.6.1.4.1.161.3.6.47.2.6.2.1.2",        new Byte((byte)2)},
        {sConvCMGen2MainAltCause,                           ".1.3.6.1.4.1.161.3.6.47.2.6.2.1.4",        new Byte((byte)2)},
        {sConvCMGen2MainAltInstanceID,                      ".1.3.6.1.4.1.161.3.6.47.2.6.2.1.7",        new Byte((byte)2)},
        {"batteryType",                                     ".1.3.6.1.4.1.161.3.6.22.2.5.4.1.5",        new Byte((byte)2)},
        {"sPowerSupplyType",                                ".1.3.6.1.4.1.161.3.6.22.2.5.4.1.4",        new Byte((byte)2)},
        // GRV mode attribute
        {"convCMGen2GRVMode",                               ".1.3.6.1.4.1.161.3.6.47.2.2.4.1.51",       new Byte((byte)2)}
    };
}
