package css.device.cm.messages;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.util.CssLogger;

import java.util.Vector;

/**
 * This class decode part of the Composite Real Time Information message send
 * from CMG2 module contain info about subsites alias and link delay info.
 */
public class CompositeRealTimeInformationSADCM extends FspRealTimeDataObject {

    /**
     * Minimum number of bytes stored per subsite, if aliasLength != 255 then alias follows aliasLength.
     */
    private static final int MINBYTESPERPACKAGE = 3;

    /**
     * If subSiteAliasLength = 255 then has no subsite alias.
     */
    public static final int NOUPDATETOSUBSITEALIAS = 255;

    /**
     * This is the message current message position.
     */
    private transient int m_nMessagePosition = 0;

    /**
     * This is the Op Code of the message CompositeRealTimeData.
     */
    private static final byte MESSAGE_OPCODE = (byte) 0x26;

    /**
     * Upper bound limit for link delay.
     */
    private static final int LINK_DELAY_UPPER_BOUND = 180;

    /**
     * inner data class.
     */
    private class CompositeRealTimeInformationData {
        public int m_nSubSiteNumber;
        public int m_nLinkDelay;
        public int m_nAliasLength;
        public String m_sSubsiteAliasName;
    }

    /**
     * Vector holding data about subsites.
     */
    private transient Vector<CompositeRealTimeInformationData> m_vecCompositeRealTimeInformation = null;

    /**
     * This is a reference to the class's LOGger.
     */
    private static final CssLogger LOG = CssLogger.getCssLogger(CompositeRealTimeInformationSADCM.class);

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
            CompositeRealTimeInformationSADCM.class};
    }

    /**
     * Set the raw byte[] that is contained in this object.
     * @param dataIn The raw bytes.
     */
    @Override
    public void setData(byte[] dataIn) {
        LOG.enter("setData", new Object[] {dataIn});

        // Clearing the cached bytes and parsed records makes the next getter reparse the new data.
        super.setData(dataIn);
        data = null;
        m_vecCompositeRealTimeInformation = null;

        LOG.exit("setData");
    }

    /**
     * Parses the whole message and stores the calues in the class.
     */
    private void parseData() {
        LOG.enter("parseData");

        // Parsing runs lazily on first getter access and restarts from byte 0 each time.
        m_vecCompositeRealTimeInformation = new Vector<CompositeRealTimeInformationData>();

        m_nMessagePosition = 0;

        while (moreConfigurationData()) {
            CompositeRealTimeInformationData compositeRealTimeInformation = new CompositeRealTimeInformationData();
            compositeRealTimeInformation.m_nSubSiteNumber = getPacketSubsiteNumber();
            compositeRealTimeInformation.m_nLinkDelay = getPacketLinkDelay();
            compositeRealTimeInformation.m_nAliasLength = getPacketAliasLength();
            compositeRealTimeInformation.m_sSubsiteAliasName = null;

            // Record layout: subsite byte, delay byte, length byte, then that many alias bytes
            // unless the length is 255. E.g. 05 0A 02 'A' 'B' gives subsite 5, delay 10, alias
            // "AB".
            if (NOUPDATETOSUBSITEALIAS != compositeRealTimeInformation.m_nAliasLength) {
                compositeRealTimeInformation.m_sSubsiteAliasName = getPacketSubsiteAlias(
                        compositeRealTimeInformation.m_nAliasLength);
            }

            m_vecCompositeRealTimeInformation.add(compositeRealTimeInformation);
        }

        LOG.exit("parseData");
    }

    /**
     * Checks if there is more data to read from the message.
     * @return True if enough bytes left in message, else false.
     */
    private Boolean moreConfigurationData() {
        LOG.enter("moreConfigurationData");
        // Every record needs at least 3 bytes, so a trailing fragment of 1 or 2 bytes is ignored.
        Boolean more = m_nMessagePosition + MINBYTESPERPACKAGE <= getFspData().length;
        LOG.exit("moreConfigurationData", more);
        return more;
    }

    /**
     * This function reads the buffer.
     * @return Returns subsite number.
     */
    private int getPacketSubsiteNumber() {
        LOG.enter("getSubsitesNumber");

        int nSubSitesNumber = 0;

        if (m_nMessagePosition + 1 <= getFspData().length) {
            // The mask gives 0..255, so a raw value of 0x80 or above stays positive.
            nSubSitesNumber = getFspData()[m_nMessagePosition] & 0xFF;
            m_nMessagePosition++;
        } else {
            LOG.warn("Malformed Packet");
        }

        LOG.exit("getSubsitesNumber", Integer.valueOf(nSubSitesNumber));
        return nSubSitesNumber;
    }

    /**
     * This function reads the buffer.
     * @return Returns link delay.
     */
    private int getPacketLinkDelay() {
        LOG.enter("getLinkDelay");

        int nLinkDelay = 0;

        if (m_nMessagePosition + 1 <= getFspData().length) {
            // The mask gives 0..255. A value above 180 is only logged and still returned.
            nLinkDelay = getFspData()[m_nMessagePosition] & 0xFF;

            // Check the upper bound of the link delay.
            if (nLinkDelay > LINK_DELAY_UPPER_BOUND) {
                LOG.warn("Link Delay value out of bounds.");
            }

            m_nMessagePosition++;
        } else {
            LOG.warn("Malformed Packet");
        }

        LOG.exit("getLinkDelay", nLinkDelay);
        return nLinkDelay;
    }

    /**
     * This function reads the buffer.
     * @return Returns alias length.
     */
    private int getPacketAliasLength() {
        LOG.enter("getAliasLength");

        int nSubsiteAliasLength = 0;

        if (m_nMessagePosition + 1 <= getFspData().length) {
            nSubsiteAliasLength = getFspData()[m_nMessagePosition] & 0xFF;
            m_nMessagePosition ++;
        } else {
            LOG.warn("Malformed Packet");
        }

        LOG.exit("getAliasLength", nSubsiteAliasLength);
        return nSubsiteAliasLength;
    }

    /**
     * This function reads the buffer.
     * @param nSubsiteAliasLength the length of the Subsite Alias that it is belongs to this subsite.
     * @return Returns subsite alias name.
     */
    private String getPacketSubsiteAlias(final int nSubsiteAliasLength) {
        LOG.enter("getSubsiteAlias", nSubsiteAliasLength);

        String sSubsiteAliasName = null;

        if (NOUPDATETOSUBSITEALIAS != nSubsiteAliasLength) {
            if (m_nMessagePosition + nSubsiteAliasLength <= getFspData().length) {
                // Uses the platform default charset. On a short buffer the alias stays null and
                // the position does not move.
                sSubsiteAliasName = new String(getFspData(), m_nMessagePosition, nSubsiteAliasLength);
                m_nMessagePosition += nSubsiteAliasLength;
            } else {
                LOG.warn("Malformed Packet");
            }
        }

        LOG.exit("getSubsiteAlias", sSubsiteAliasName);
        return sSubsiteAliasName;
    }

    /**
     * Get number of subsites.
     * @return Number of subsites in the message.
     */
    public int getSubsitesNumber() {
        LOG.enter("getSubsitesNumber");

        if (null == m_vecCompositeRealTimeInformation) {
            parseData();
        }

        int nNumberSubsite = m_vecCompositeRealTimeInformation.size();

        LOG.exit("getSubsitesNumber", nNumberSubsite);

        return nNumberSubsite;
    }

    /**
     * Get SubSite number at a specific position.
     * @param i position of reference for which to return the SubSiteNumber
     * @return which is at m_nSubsiteNumber position i
     */
    public int getSubSiteNumber(final int i) {
        LOG.enter("getSubSiteNumber", i);

        if (null == m_vecCompositeRealTimeInformation) {
            parseData();
        }

        // An index outside the parsed count throws ArrayIndexOutOfBoundsException from
        // Vector.elementAt.
        int nSubsiteNumber = m_vecCompositeRealTimeInformation.elementAt(i).m_nSubSiteNumber;

        LOG.exit("getSubSiteNumber", nSubsiteNumber);

        return nSubsiteNumber;
    }

    /**
     * Get Link Delay number at a specific position.
     * @param i position of reference for which to return the link delay
     * @return value of link delay for subsite found at position i
     */
    public int getLinkDelay(final int i) {
        LOG.enter("getLinkDelay", i);

        if (null == m_vecCompositeRealTimeInformation) {
            parseData();
        }

        int nLinkDelay = m_vecCompositeRealTimeInformation.elementAt(i).m_nLinkDelay;

        LOG.exit("getLinkDelay", nLinkDelay);

        return nLinkDelay;
    }

    /**
     * Get Subsite alias at a specific position.
     * @param i position of reference for which to return the subsite alias
     * @return value of subsite alias for subsite found at position i
     */
    public String getSubsiteAlias(final int i) {
        LOG.enter("getSubsiteAlias", i);

        if (null == m_vecCompositeRealTimeInformation) {
            parseData();
        }

        String sSubsiteName = m_vecCompositeRealTimeInformation.elementAt(i).m_sSubsiteAliasName;

        LOG.exit("getSubsiteAlias", sSubsiteName);

        return sSubsiteName;
    }

    /**
     * Get fsp data in byte array format.
     * @return FSP data to get.
     */
    private byte[] getFspData() {
        // Caches super.getData() on first call; setData clears the cache.
        if (data == null) {
            data = super.getData();
        }
        return data;
    }
}
