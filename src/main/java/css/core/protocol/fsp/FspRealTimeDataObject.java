package css.core.protocol.fsp;

import css.core.service.NotFoundException;
import css.core.service.session.CommandConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * Real-time data received from the device in one FSP frame. Subclasses named by an operation's
 * transformation class read the payload themselves (they need a public no-arg constructor and may
 * override {@link #setData(byte[])}); a plain object names its parameters by the operation's
 * command configurations, each {@code getByteLength()} bytes of the payload in order.
 */
public class FspRealTimeDataObject implements Serializable {

    private static final long serialVersionUID = 6893520470215436471L;

    /** Size of one record for {@link #iterator(Function)}. */
    private static final int RECORD_LENGTH = 3;

    private int m_key;
    private byte m_opCode;
    private byte m_subOpCode;
    private int m_error;
    private byte[] m_data = new byte[0];

    /** Names and sizes of the parameters in the payload; empty for transformation classes. */
    private transient List<CommandConfiguration> m_parameters = Collections.emptyList();

    /**
     * Makes an empty object; the session fills it with {@link #setHeader} and {@link #setData}.
     */
    public FspRealTimeDataObject() {
    }

    /**
     * Sets the frame fields other than the payload.
     *
     * @param key operation key
     * @param opCode op code as received
     * @param subOpCode sub op code as received
     * @param error error code, 0 for none
     */
    public void setHeader(int key, byte opCode, byte subOpCode, int error) {
        m_key = key;
        m_opCode = opCode;
        m_subOpCode = subOpCode;
        m_error = error;
    }

    /**
     * Names the parameters of the payload.
     *
     * @param parameters the fields in payload order, may be null
     */
    public void setParameters(List<CommandConfiguration> parameters) {
        // The list is copied, so later changes to the caller's list cannot shift the offsets that
        // getValue computes.
        m_parameters = parameters == null ? Collections.<CommandConfiguration>emptyList()
                : new ArrayList<CommandConfiguration>(parameters);
    }

    /**
     * @param data the payload, null for none
     */
    public void setData(byte[] data) {
        // The array is kept as given, not copied; getData returns this same array.
        m_data = data == null ? new byte[0] : data;
    }

    /**
     * @return the whole payload, never null
     */
    public byte[] getData() {
        return m_data;
    }

    /**
     * @return the operation key of the frame
     */
    public int getKey() {
        return m_key;
    }

    /**
     * @return the op code as received (signed, so 0xff is -1)
     */
    public byte getOpCode() {
        return m_opCode;
    }

    /**
     * @return the sub op code as received
     */
    public byte getSubOpCode() {
        return m_subOpCode;
    }

    /**
     * @return the error code of the frame, 0 for none
     */
    public int getError() {
        return m_error;
    }

    /**
     * Returns the raw bytes of the named parameter.
     *
     * @param name a parameter name (a CommandConfiguration name)
     * @param <T> the caller's type; the value is a byte[]
     * @return a copy of the parameter's bytes
     * @throws NotFoundException when the frame has no such parameter or the payload ends before it
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String name) throws NotFoundException {
        // The offset is the sum of the byte lengths of the earlier parameters; with lengths 2, 4
        // and 1, the third parameter starts at 6.
        int offset = 0;
        for (CommandConfiguration parameter : parameters()) {
            int length = parameter.getByteLength();
            // With duplicate names, the first matching parameter wins.
            if (parameter.getName().equals(name)) {
                // A zero-length parameter past the end of the payload gives an empty array, not an
                // error.
                if (offset >= m_data.length && length > 0) {
                    throw new NotFoundException("Parameter " + name + " is missing from the data");
                }
                // A payload that ends inside the parameter gives the shorter prefix: offset 6,
                // length 4 and an 8-byte payload give 2 bytes.
                int end = Math.min(offset + length, m_data.length);
                byte[] value = new byte[end - offset];
                System.arraycopy(m_data, offset, value, 0, value.length);
                return (T) value;
            }
            offset += length;
        }
        throw new NotFoundException("No parameter " + name);
    }

    /**
     * @param index position of the parameter, from 0
     * @return the name of that parameter
     * @throws NotFoundException when there is no such parameter
     */
    public String getName(int index) throws NotFoundException {
        List<CommandConfiguration> parameters = parameters();
        if (index < 0 || index >= parameters.size()) {
            throw new NotFoundException("No parameter #" + index);
        }
        return parameters.get(index).getName();
    }

    /**
     * Walks the payload in fixed 3-byte records; a trailing partial record is left out.
     *
     * @param factory makes one element from one record
     * @param <T> element type
     * @return the elements in payload order
     */
    public <T> Iterator<T> iterator(Function<Byte[], T> factory) {
        List<T> records = new ArrayList<T>();
        byte[] data = getData();
        // With a 10-byte payload, the records start at 0, 3 and 6, and the last byte is skipped.
        for (int offset = 0; offset + RECORD_LENGTH <= data.length; offset += RECORD_LENGTH) {
            Byte[] record = new Byte[RECORD_LENGTH];
            for (int i = 0; i < RECORD_LENGTH; i++) {
                record[i] = Byte.valueOf(data[offset + i]);
            }
            records.add(factory.apply(record));
        }
        return records.iterator();
    }

    private List<CommandConfiguration> parameters() {
        // The transient field is null after deserialization, because initializers do not run then;
        // this falls back to an empty list.
        return m_parameters == null ? Collections.<CommandConfiguration>emptyList() : m_parameters;
    }

    @Override
    public String toString() {
        StringBuilder names = new StringBuilder();
        for (CommandConfiguration parameter : parameters()) {
            // A comma goes before every name except the first.
            names.append(names.length() == 0 ? "" : ",").append(parameter.getName());
        }
        return getClass().getSimpleName() + "[key=" + m_key + ", op=0x" + FspFrame.hex(m_opCode) + ", sub=0x"
                + FspFrame.hex(m_subOpCode) + ", error=" + m_error + ", parameters=" + names + ", data="
                + FspFrame.hex(m_data) + "]";
    }
}
