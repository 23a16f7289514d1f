package css.core.service;

/**
 * Conversions between numbers and the big-endian byte fields of the device protocols. Bytes are
 * always read unsigned, so 0x81 gives 129.
 */
public final class Convert {

    private static final int BYTE_MASK = 0xFF;
    private static final int BITS_PER_BYTE = 8;

    private Convert() {
    }

    /**
     * Reads the bytes as one unsigned big-endian number. More than four bytes keep only the last
     * (lowest) four.
     *
     * @param bytes the field, may be null
     * @return the number; 0 for null or no bytes
     */
    public static Integer toInteger(byte[] bytes) {
        if (bytes == null) {
            return Integer.valueOf(0);
        }
        // The cast keeps the low 32 bits, so FF FF FF FF gives -1, not 4294967295.
        return Integer.valueOf((int) toLong(bytes, 0, bytes.length));
    }

    /**
     * Reads length bytes from offset as one unsigned big-endian number (the last eight bytes when
     * longer).
     *
     * @param bytes the source
     * @param offset first byte
     * @param length number of bytes
     * @return the number
     */
    public static long toLong(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            // Each byte shifts the earlier ones up: {0x01, 0x02} gives 0x0102 = 258. A ninth byte
            // pushes the first one out of the long.
            value = (value << BITS_PER_BYTE) | (bytes[i] & BYTE_MASK);
        }
        return value;
    }

    /**
     * Writes the lowest length bytes of the value big-endian.
     *
     * @param value the number
     * @param length field size in bytes
     * @return a new array of length bytes
     */
    public static byte[] toBytes(long value, int length) {
        byte[] bytes = new byte[length];
        long rest = value;
        for (int i = length - 1; i >= 0; i--) {
            // The cast keeps the low 8 bits: toBytes(258, 2) gives {0x01, 0x02} and toBytes(258,
            // 1) gives {0x02}.
            bytes[i] = (byte) rest;
            rest >>= BITS_PER_BYTE;
        }
        return bytes;
    }
}
