package css.device.cm.messages;

import css.core.protocol.fsp.FspRealTimeDataObject;

public class UpdateLinkDelayResponse extends FspRealTimeDataObject {

    /**
     * For standard specification.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Provide get translation information for this class.
     * @return Translation table.
     */
    public static Object[] getTranslationInfo() { // FSP key of this message, Op Code, Sub Op Code, gCSS Key,
                                                  // Priority, Transmit Count, Flag gCSS Key, FSP Class

        return new Object[] {new Integer(3014), new Byte("0"), new Byte("20"), null, null, new String[] {"8"},
            new String[] {"rtsFailedSubSitesMap"}};
    }
}
