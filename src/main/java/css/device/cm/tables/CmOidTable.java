/*
 * Holds only constants: a name string for each comparator attribute and CM_OID_TABLE, whose rows
 * each pair one of those names with a dotted object id and a type byte. The first cell of each row
 * is the constant itself, so changing a constant's text changes the key the row is listed under,
 * and a name without a row has no object id here. Trunking and conventional rows share the same
 * column suffixes under sibling branches ending .13 and .14. The comparator name is the only OCTET
 * STRING attribute in each group.
 */
package css.device.cm.tables;

/**
 * Maps the oid names used by the trunking and conventional comparators to dotted SNMP object ids
 * and a type byte (2 = INTEGER, 4 = OCTET STRING), in the same layout as GrvOidTable.
 */
public interface CmOidTable
{
    // -- Strings for the names of the oids we use (trunking comparator)
    public static final String sCmChannelNumber                 = "cmChannelNumber";
    /**
     * Read as a string (type 4) from the same .4.1 table as the channel number, while state,
     * requested state, cause and instance id come from the .2.1 table with columns 2, 3, 4 and 7.
     */
    public static final String sCmComparatorName                = "cmComparatorName";
    public static final String sCmState                         = "cmState";
    public static final String sCmCause                         = "cmCause";
    /**
     * Instance id rows use column 7 for the comparator and the sub-site, but column 1000 for the
     * power supply and the fan.
     */
    public static final String sCmInstanceID                    = "cmInstanceID";
    public static final String sCmRequestedState                = "cmRequestedState";
    /**
     * Sub-site rows repeat the comparator's columns 2, 4 and 7 under branch .3 instead of .2;
     * there is no sub-site requested state.
     */
    public static final String sCmSubSiteState                  = "cmSubSiteState";
    public static final String sCmSubSiteCause                  = "cmSubSiteCause";
    public static final String sCmSubSiteInstanceID             = "cmSubSiteInstanceID";
    /**
     * Power supply names are shared with GrvOidTable and carry the same object ids.
     */
    public static final String sCmPwrSupplyState                = "cmPwrSupplyState";
    public static final String sCmPwrSupplyCause                = "cmPwrSupplyCause";
    public static final String sCmPwrSupplyInstanceID           = "cmPwrSupplyInstanceID";
    /**
     * Fan rows sit in branch .6, beside the power supply's .5, with the same columns 2, 4 and
     * 1000.
     */
    public static final String sCmFanState                      = "cmFanState";
    public static final String sCmFanCause                      = "cmFanCause";
    public static final String sCmFanInstanceID                 = "cmFanInstanceID";
    /**
     * The leading "s" is part of the oid name the trunk maker reads.
     */
    public static final String sCmRedundantAgentState           = "sCmRedundantAgentState";

    // -- Conventional comparator names (ConvCMStatusPanelScreenMaker)
    public static final String sConvCMComparatorName            = "convCMComparatorName";
    /**
     * Conventional names follow the trunking ones but have no channel number; their rows swap .13
     * for .14 in the same position.
     */
    public static final String sConvCMState                     = "convCMState";
    public static final String sConvCMCause                     = "convCMCause";
    public static final String sConvCMInstanceID                = "convCMInstanceID";
    /**
     * Requested state has a row in both groups, column 3 of the state table.
     */
    public static final String sConvCMRequestedState            = "convCMRequestedState";
    public static final String sConvCMSubSiteState              = "convCMSubSiteState";
    public static final String sConvCMSubSiteCause              = "convCMSubSiteCause";
    public static final String sConvCMSubSiteInstanceID         = "convCMSubSiteInstanceID";
    /**
     * Unlike its trunking counterpart, this text has no leading s, and its object id ends in .3
     * instead of .2.
     */
    public static final String sConvCMRedundantAgentState       = "convCMRedundantAgentState";

    // -- These must match the declared strings for the oid names
    public static final Object[][] CM_OID_TABLE =
    {
        // Trunking comparator attributes
        {sCmChannelNumber,                      ".1.3.6.1.4.1.161.3.6.13.2.2.4.1.1",        new Byte((byte)2)},
        {sCmComparatorName,                     ".1.3.6.1.4.1.161.3.6.13.2.2.4.1.2",        new Byte((byte)4)},
        {sCmState,                              ".1.3.6.1.4.1.161.3.6.13.2.2.2.1.2",        new Byte((byte)2)},
        {sCmRequestedState,                     ".1.3.6.1.4.1.161.3.6.13.2.2.2.1.3",        new Byte((byte)2)},
        {sCmCause,                              ".1.3.6.1.4.1.161.3.6.13.2.2.2.1.4",        new Byte((byte)2)},
        {sCmInstanceID,                         ".1.3.6.1.4.1.161.3.6.13.2.2.2.1.7",        new Byte((byte)2)},
        {sCmSubSiteState,                       ".1.3.6.1.4.1.161.3.6.13.2.3.2.1.2",        new Byte((byte)2)},
        {sCmSubSiteCause,                       ".1.3.6.1.4.1.161.3.6.13.2.3.2.1.4",        new Byte((byte)2)},
        {sCmSubSiteInstanceID,                  ".1.3.6.1.4.1.161.3.6.13.2.3.2.1.7",        new Byte((byte)2)},
        {sCmRedundantAgentState,                ".1.3.6.1.4.1.161.3.5.5.2",                 new Byte((byte)2)},
        // Platform attributes (power supply as in GrvOidTable, fan beside it)
        {sCmPwrSupplyState,                     ".1.3.6.1.4.1.161.3.6.22.2.5.2.1.2",        new Byte((byte)2)},
        {sCmPwrSupplyCause,                     ".1.3.6.1.4.1.161.3.6.22.2.5.2.1.4",        new Byte((byte)2)},
        {sCmPwrSupplyInstanceID,                ".1.3.6.1.4.1.161.3.6.22.2.5.2.1.1000",     new Byte((byte)2)},
        {sCmFanState,                           ".1.3.6.1.4.1.161.3.6.22.2.6.2.1.2",        new Byte((byte)2)},
        {sCmFanCause,                           ".1.3.6.1.4.1.161.3.6.22.2.6.2.1.4",        new Byte((byte)2)},
        {sCmFanInstanceID,                      ".1.3.6.1.4.1.161.3.6.22.2.6.2.1.1000",     new Byte((byte)2)},
        // Conventional comparator attributes
        {sConvCMComparatorName,                 ".1.3.6.1.4.1.161.3.6.14.2.2.4.1.2",        new Byte((byte)4)},
        {sConvCMState,                          ".1.3.6.1.4.1.161.3.6.14.2.2.2.1.2",        new Byte((byte)2)},
        {sConvCMRequestedState,                 ".1.3.6.1.4.1.161.3.6.14.2.2.2.1.3",        new Byte((byte)2)},
        {sConvCMCause,                          ".1.3.6.1.4.1.161.3.6.14.2.2.2.1.4",        new Byte((byte)2)},
        {sConvCMInstanceID,                     ".1.3.6.1.4.1.161.3.6.14.2.2.2.1.7",        new Byte((byte)2)},
        {sConvCMSubSiteState,                   ".1.3.6.1.4.1.161.3.6.14.2.3.2.1.2",        new Byte((byte)2)},
        {sConvCMSubSiteCause,                   ".1.3.6.1.4.1.161.3.6.14.2.3.2.1.4",        new Byte((byte)2)},
        {sConvCMSubSiteInstanceID,              ".1.3.6.1.4.1.161.3.6.14.2.3.2.1.7",        new Byte((byte)2)},
        {sConvCMRedundantAgentState,            ".1.3.6.1.4.1.161.3.5.5.3",                 new Byte((byte)2)}
    };
}
