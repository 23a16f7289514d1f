package css.device.cm.messages;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.util.CssLogger;

/**
 * Fixed 3-byte records per subsite: the subsite number, then a byte of state and flags, then a
 * byte of vote flags.
 */
public class CompositeRealTimeInformationSStateCM extends FspRealTimeDataObject {

    /**
     * For standard specifications.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Number of bytes stored per subsite.
     */
    private static final int BYTESPERSUBSITE = 3;

    /**
     * This is the Op Code of the message CompositeRealTimeData.
     */
    private static final byte MESSAGE_OPCODE = (byte) 0x25;

    /**
     * This is a reference to the class's LOGger.
     */
    private static final CssLogger LOG = CssLogger.getCssLogger(CompositeRealTimeInformationSStateCM.class);

    /**
     * Mask for the first eight bits.
     */
    private static final int EIGHT_BIT_MASK = 0x000000FF;

    /**
     * Mask to get the first four bits.
     */
    private static final int FOUR_BIT_MASK = 0x0F;

    /**
     * This is a reference to a byte array.
     */
    private byte[] data;

    /**
     * Provide get translation information for this class.
     * @return Translation table.
     */
    public static Object[] getTranslationInfo() { // FSP key of this message, Op Code, Sub Op Code, gCSS Key,
                                                  // Priority, Transmit Count, Flag gCSS Key, FSP Class

        return new Object[] {new Integer(3018), new Byte((byte) 0), new Byte(MESSAGE_OPCODE), null, null, null, null,
            CompositeRealTimeInformationSStateCM.class};
    }

    /**
     * Get SubSiteNumber.
     * @param i is the number of the subsite
     * @return the subsite number of a given subsite at position i
     */
    public int getSubSiteNumber(final int i) {
        byte nSubSiteNumber = 0;

        // An out-of-range index, or one in a trailing partial record, logs a warning and returns
        // 0.
        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            nSubSiteNumber = getFspData()[i * BYTESPERSUBSITE];
        } else {
            LOG.warn("Malformed Message");
        }

        // The mask turns the signed byte into 0..255.
        return nSubSiteNumber & EIGHT_BIT_MASK;
    }

    /**
     * Get SubSiteState.
     * @param i is the number of the subsite
     * @return the subsite state of a given subsite at position i
     */
    public int getSubSiteState(final int i) {
        LOG.enter("getSubSiteState", i);

        int nSubSiteState = 0;

        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            // State is the high nibble of byte 1. The >>> works on the int-promoted byte, so the
            // mask is needed. E.g. 0xA4 gives 10.
            nSubSiteState = ((getFspData()[(i * BYTESPERSUBSITE) + 1] >>> 4) & FOUR_BIT_MASK);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getSubSiteState", nSubSiteState);
        return nSubSiteState;

    }

    /**
     * Get Lvc0.
     * @param i is the number of the subsite
     * @return the lvc0 of a given subsite at position i
     */
    public int getLvc0(final int i) {
        LOG.enter("getLvc0", i);

        int nLvc0 = 0;

        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            // Byte 1 bit 3 is lvc0 and bit 2 is lvc1.
            nLvc0 = ((getFspData()[(i * BYTESPERSUBSITE) + 1] >>> 3) & 0x01);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getLvc0", nLvc0);
        return nLvc0;
    }

    /**
     * Get Lvc1.
     * @param i is the number of the subsite
     * @return the lvc1 of a given subsite at position i
     */
    public int getLvc1(final int i) {
        LOG.enter("getLvc1", i);

        int nLvc1 = 0;

        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            nLvc1 = ((getFspData()[(i * BYTESPERSUBSITE) + 1] >>> 2) & 0x01);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getLvc1", nLvc1);
        return nLvc1;
    }

    /**
     * Get VoteDisable.
     * @param i is the number of the subsite
     * @return the vote disabled  of a given subsite at position i
     */
    public int getVoteDisable(final int i) {
        LOG.enter("getVoteDisable", i);

        int nVoteDisable = 0;
        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            // Byte 2 holds the flags from bit 7 down: vote disable, force vote, voted FDMA, vs0,
            // vs1.
            nVoteDisable = ((getFspData()[(i * BYTESPERSUBSITE) + 2] >>> 7) & 0x01);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getVoteDisable", nVoteDisable);
        return nVoteDisable;
    }

    /**
     * Get ForceVote.
     * @param i is the number of the subsite
     * @return the Force voted of a given subsite at position i
     */
    public int getForceVote(final int i) {
        LOG.enter("getForceVote", i);

        int nForceVote = 0;

        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            nForceVote = ((getFspData()[(i * BYTESPERSUBSITE) + 2] >>> 6) & 0x01);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getForceVote", nForceVote);
        return nForceVote;
    }

    /**
     * Get vote active.
     * @param i is the number of the subsite
     * @return the voted subsite FDMA of a given subsite at position i
     */
    public int getVotedSubsiteFdma(final int i) {
        LOG.enter("getVotedSubsiteFdma", i);

        int nVotedSubsiteFdma = 0;

        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            nVotedSubsiteFdma = ((getFspData()[(i * BYTESPERSUBSITE) + 2] >>> 5) & 0x01);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getVotedSubsiteFdma", nVotedSubsiteFdma);
        return nVotedSubsiteFdma;
    }

    /**
     * Get Vs0.
     * @param i is the number of the subsite
     * @return the vs0 of a given subsite at position i
     */
    public int getVs0(final int i) {
        LOG.enter("getVs0", i);

        int nVs0 = 0;

        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            nVs0 = ((getFspData()[(i * BYTESPERSUBSITE) + 2] >>> 4) & 0x01);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getVs0", nVs0);
        return nVs0;
    }

    /**
     * Get Vs1.
     * @param i is the number of the subsite
     * @return the vs1 of a given subsite at position i
     */
    public int getVs1(final int i) {
        LOG.enter("getVs1", i);

        int nVs1 = 0;

        if ((getFspData().length / BYTESPERSUBSITE) > i && 0 <= i) {
            nVs1 = ((getFspData()[(i * BYTESPERSUBSITE) + 2] >>> 3) & 0x01);
        } else {
            LOG.warn("Malformed Message");
        }

        LOG.exit("getVs1", nVs1);
        return nVs1;
    }

    /**
     * Get number of subsites.
     * @return Number of subsites.
     */
    public int getSubsitesNumber() {
        LOG.enter("getSubsitesNumber");

        int nFspDataLength = getFspData().length;

        int nSubsitesNumber = nFspDataLength / BYTESPERSUBSITE;

        // A length that is not a multiple of 3, or is empty, counts as 0 subsites. E.g. 7 bytes
        // gives 0, not 2.
        if ((0 != nFspDataLength % BYTESPERSUBSITE) || (0 == nSubsitesNumber)) {
            LOG.warn("Malformed packet");

            nSubsitesNumber = 0;
        }

        LOG.exit("getSubsitesNumber", nSubsitesNumber);

        return nSubsitesNumber;
    }

    /**
     * Get fsp data.
     * @return Get fsp data.
     */
    private byte[] getFspData() {
        if (data == null) {
            data = super.getData();
        }

        return data;
    }

}
