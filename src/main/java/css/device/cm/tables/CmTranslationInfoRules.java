/*
 * Defines string keys and static rule tables of boxed values for CM real-time status. Only
 * cmRealTimeStatusRules has rows; the other four tables are empty, so a loop over them finds
 * nothing. Each row written out here holds seven values: an Integer code, two Bytes, then two
 * optional pairs of parallel String arrays. In each pair, the second array names keys from this
 * class. Four more rows come from getTranslationInfo calls on message classes.
 */
package css.device.cm.tables;

import css.device.cm.messages.CompositeRealTimeInformationSADCM;
import css.device.cm.messages.CompositeRealTimeInformationSStateCM;
import css.device.cm.messages.UpdateLinkDelayErrorResponse;
import css.device.cm.messages.UpdateLinkDelayResponse;

public class CmTranslationInfoRules
{
    /**
     * Each value is the key string itself, not the field name. Most values drop the field's
     * leading s, but the two repeater epoch keys and the four Tg keys keep it, so lookups should
     * use these constants rather than retyped names.
     */
    public static final String sRtsSubSiteNumber = "rtsSubSiteNumber";
    public static final String sRtsSubSiteAlias = "rtsSubSiteAlias";
    public static final String sRtsSubSiteState = "rtsSubSiteState";
    public static final String sRtsLinkDelay = "rtsLinkDelay";
    public static final String sRtsVoteDisable = "rtsVoteDisable";
    public static final String sRtsVotedSubSite = "rtsVotedSubSite";
    public static final String sRtsForceVote = "rtsForceVote";
    public static final String sRtsComparatorStateV52 = "rtsComparatorStateV52";
    public static final String sRtsCmTrunkingState = "rtsCmTrunkingState";
    public static final String sRtsCmChannelAssignment = "rtsCmChannelAssignment";
    // These are paired with epoch time stamps
    public static final String sRtsConvCMRepeaterState = "rtsConvCMRepeaterState";
    public static final String sRtsConvCMRepeaterActivityState = "rtsConvCMRepeaterActivityState";
    /**
     * Each epoch key shares a row array with the state key it stamps, paired with the digit string
     * "4".
     */
    public static final String sRtsConvCMRepeaterStateEpoch = "sRtsConvCMRepeaterStateEpoch";
    public static final String sRtsConvCMRepeaterActivityStateEpoch = "sRtsConvCMRepeaterActivityStateEpoch";
    public static final String sInboundTgId = "sInboundTgId";
    public static final String sInboundTgIdEpochTime = "sInboundTgIdEpochTime";
    public static final String sOutboundTgId = "sOutboundTgId";
    public static final String sOutboundTgIdEpochTime = "sOutboundTgIdEpochTime";
    public static final String sRequestedSubSiteNumber = "requestedSubSiteNumber";
    public static final String sRtsFailedSubSitesMap = "rtsFailedSubSitesMap";
    public static final String sV52StartPattern = "V52StartPattern";
    public static final String sV52StopPattern = "V52StopPattern";
    public static final String sP21031StartPattern = "P21031StartPattern";
    public static final String sP21031StopPattern = "P21031StopPattern";

    /**
     * A zero-length table gives any loop over it no rows to match.
     */
    public static final Object[][] cmCommandHandlerRules =
    {
    };

    public static final Object[][] cmAlignmentRules =
    {
    };

    /**
     * Numbers are boxed with new, so they must be compared with equals; == would compare distinct
     * objects. Hand-written rows take one of two shapes: the first Byte nonzero with the second
     * Byte 0 or 1, or the first Byte 0 with the second nonzero. Arrays in a pair match by index;
     * for 3019, "3" goes with sInboundTgId and "4" with sInboundTgIdEpochTime. Codes are not in
     * sorted order. The getTranslationInfo calls run when this class is initialized and must
     * return an Object[]; an exception there makes the class fail to load.
     */
    public static final Object[][] cmRealTimeStatusRules =
    {
        {new Integer(3008),                                             new Byte((byte)1),  new Byte((byte)1), null,               null,                                    null,                               null},
        {new Integer(3009),                                             new Byte((byte)20), new Byte((byte)0), null,               null,                                    null,                               null},
        {new Integer(3004),                                             new Byte((byte)18), new Byte((byte)1), new String[] {"1"}, new String [] {sRequestedSubSiteNumber},     null,                               null},
        {new Integer(3005),                                             new Byte((byte)18), new Byte((byte)0), new String[] {"1"}, new String [] {sRequestedSubSiteNumber},     null,                               null},
        {new Integer(3006),                                             new Byte((byte)19), new Byte((byte)1), new String[] {"1"}, new String [] {sRequestedSubSiteNumber},     null,                               null},
        {new Integer(3007),                                             new Byte((byte)19), new Byte((byte)0), new String[] {"1"}, new String [] {sRequestedSubSiteNumber},     null,                               null},
        {new Integer(3103),                                             new Byte((byte)33), new Byte((byte)1), null,               null,                                    new String[] {"1"},                 new String [] {sV52StartPattern}},
        {new Integer(3104),                                             new Byte((byte)33), new Byte((byte)0), null,               null,                                    new String[] {"1"},                 new String [] {sV52StopPattern}},
        {new Integer(3107),                                             new Byte((byte)35), new Byte((byte)1), null,               null,                                    new String[] {"1"},                 new String [] {sP21031StartPattern}},
        {new Integer(3108),                                             new Byte((byte)35), new Byte((byte)0), null,               null,                                    new String[] {"1"},                 new String [] {sP21031StopPattern}},
        CompositeRealTimeInformationSStateCM.getTranslationInfo(),
        CompositeRealTimeInformationSADCM.getTranslationInfo(),
        {new Integer(3011),                                             new Byte((byte)0),  new Byte((byte)21),null,               null,                                    new String[] {"1"},                 new String [] {sRtsCmTrunkingState}},
        {new Integer(3012),                                             new Byte((byte)0),  new Byte((byte)22),null,               null,                                    new String[] {"2"},                 new String [] {sRtsCmChannelAssignment}},
        {new Integer(3013),                                             new Byte((byte)0),  new Byte((byte)34),null,               null,                                    new String[] {"1"},                 new String [] {sRtsComparatorStateV52}},
        UpdateLinkDelayResponse.getTranslationInfo(),
        UpdateLinkDelayErrorResponse.getTranslationInfo(),
        
        // Note the following carry an epoch time stamp
        {new Integer(3016),                                             new Byte((byte)0),  new Byte((byte)28),null,               null,                                    new String[] {"1", "4"},            new String [] {sRtsConvCMRepeaterState, sRtsConvCMRepeaterStateEpoch}},
        {new Integer(3017),                                             new Byte((byte)0),  new Byte((byte)29),null,               null,                                    new String[] {"1", "4"},            new String [] {sRtsConvCMRepeaterActivityState, sRtsConvCMRepeaterActivityStateEpoch}},
        {new Integer(3019),                                             new Byte((byte)0),  new Byte((byte)73),null,               null,                                    new String[] {"3", "4"},            new String [] {sInboundTgId, sInboundTgIdEpochTime}},
        {new Integer(3020),                                             new Byte((byte)0),  new Byte((byte)74),null,               null,                                    new String[] {"3", "4"},            new String [] {sOutboundTgId, sOutboundTgIdEpochTime}},
    };

    public static final Object[][] cmMeasurementRules =
    {
    };

    /**
     * Empty, like the command, alignment and measurement tables.
     */
    public static final Object[][] cmMiscellaneousRules =
    {
    };
}
