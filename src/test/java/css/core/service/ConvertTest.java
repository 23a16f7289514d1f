/*
 * Checks Convert's big-endian conversions. Bytes are read unsigned, so 0x81 gives 129, not -127,
 * and 0x01 0x2C gives 1*256+44 = 300. A null array reads as 0, and toBytes pads with leading zeros
 * up to the requested length.
 */
package css.core.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertTest {

    @Test
    public void readsBigEndianUnsigned() {
        assertEquals(Integer.valueOf(129), Convert.toInteger(new byte[] {(byte) 0x81}));
        assertEquals(Integer.valueOf(300), Convert.toInteger(new byte[] {0x01, 0x2C}));
        assertEquals(Integer.valueOf(0xFFFE), Convert.toInteger(new byte[] {(byte) 0xFF, (byte) 0xFE}));
        assertEquals(Integer.valueOf(0), Convert.toInteger(null));
    }

    @Test
    public void writesBigEndian() {
        assertArrayEquals(new byte[] {0x01, 0x2C}, Convert.toBytes(300, 2));
        assertArrayEquals(new byte[] {0, 0, 0, (byte) 0xFF}, Convert.toBytes(255, 4));
    }
}
