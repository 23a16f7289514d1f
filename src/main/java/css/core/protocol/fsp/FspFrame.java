package css.core.protocol.fsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One FSP frame as it travels over TCP, big-endian:
 * key u16 | op code byte | sub op code byte | error int32 | length u16 | data[length].
 * Requests, answers and real-time frames all have this form; the program's session and the
 * device stand-in both read and write it here.
 */
public final class FspFrame {

    /** Size of the fixed part before the data. */
    public static final int HEADER_LENGTH = 10;

    /** Largest key and data length (unsigned 16 bits). */
    public static final int MAX_U16 = 0xFFFF;

    private static final byte[] NO_DATA = new byte[0];

    private final int m_key;
    private final byte m_opCode;
    private final byte m_subOpCode;
    private final int m_error;
    private final byte[] m_data;

    /**
     * @param key operation key, 0..65535
     * @param opCode op code
     * @param subOpCode sub op code
     * @param error error code, 0 for none
     * @param data payload, null for none; at most 65535 bytes
     */
    public FspFrame(int key, byte opCode, byte subOpCode, int error, byte[] data) {
        if (key < 0 || key > MAX_U16) {
            throw new IllegalArgumentException("FSP key out of range: " + key);
        }
        if (data != null && data.length > MAX_U16) {
            throw new IllegalArgumentException("FSP data too long: " + data.length);
        }
        m_key = key;
        m_opCode = opCode;
        m_subOpCode = subOpCode;
        m_error = error;
        // The array is copied, so later changes to the caller's array never alter the frame.
        m_data = data == null ? NO_DATA : data.clone();
    }

    /**
     * Reads one frame.
     *
     * @param in the stream
     * @return the frame
     * @throws EOFException when the stream ends, also before the first byte
     * @throws IOException when reading fails
     */
    public static FspFrame read(InputStream in) throws IOException {
        // DataInputStream does not read ahead, so wrapping here takes no bytes past this frame
        // from the stream.
        DataInputStream din = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
        // readUnsignedShort gives 0..65535, so the constructor's key check always passes for
        // frames that are read.
        int key = din.readUnsignedShort();
        byte opCode = din.readByte();
        byte subOpCode = din.readByte();
        int error = din.readInt();
        // The length is at most 65535, so one frame never allocates more than 64 KiB of data.
        int length = din.readUnsignedShort();
        byte[] data = new byte[length];
        // readFully throws EOFException when the stream ends inside the frame, so a truncated
        // frame is never returned.
        din.readFully(data);
        return new FspFrame(key, opCode, subOpCode, error, data);
    }

    /**
     * Writes the frame and flushes the stream.
     *
     * @param out the stream
     * @throws IOException when writing fails
     */
    public void write(OutputStream out) throws IOException {
        // The whole frame goes out in one write call rather than field by field.
        out.write(toBytes());
        out.flush();
    }

    /**
     * @return the frame as bytes
     */
    public byte[] toBytes() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(HEADER_LENGTH + m_data.length);
        DataOutputStream dout = new DataOutputStream(bytes);
        try {
            // writeShort keeps the low 16 bits; the constructor limited the key to 0..65535, so
            // 65535 goes out as FF FF.
            dout.writeShort(m_key);
            dout.writeByte(m_opCode);
            dout.writeByte(m_subOpCode);
            dout.writeInt(m_error);
            dout.writeShort(m_data.length);
            dout.write(m_data);
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw IOException, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * @return the operation key
     */
    public int getKey() {
        return m_key;
    }

    /**
     * @return the op code
     */
    public byte getOpCode() {
        return m_opCode;
    }

    /**
     * @return the sub op code
     */
    public byte getSubOpCode() {
        return m_subOpCode;
    }

    /**
     * @return the error code, 0 for none
     */
    public int getError() {
        return m_error;
    }

    /**
     * @return a copy of the payload, never null
     */
    public byte[] getData() {
        // Returning a copy keeps the frame unchangeable.
        return m_data.clone();
    }

    @Override
    public String toString() {
        return "FspFrame[key=" + m_key + ", op=0x" + hex(m_opCode) + ", sub=0x" + hex(m_subOpCode)
                + ", error=" + m_error + ", data=" + hex(m_data) + "]";
    }

    /**
     * @param b a byte
     * @return two hex digits
     */
    static String hex(byte b) {
        // The mask stops sign extension, so the byte -1 prints as "FF" and not "FFFFFFFF".
        return String.format("%02X", Integer.valueOf(b & 0xFF));
    }

    /**
     * @param bytes bytes, may be null
     * @return the bytes as hex digits
     */
    static String hex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(hex(b));
        }
        return text.toString();
    }
}
