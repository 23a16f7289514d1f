/*
 * Checks that FspFrame writes and reads its binary layout: a 2-byte key, 1-byte op code, 1-byte
 * sub op code, 4-byte error and 2-byte data length, all big-endian, followed by the data.
 */
package css.core.protocol.fsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.Test;

public class FspFrameTest {

    @Test
    public void roundTripKeepsEveryFieldBigEndian() throws Exception {
        // The values are chosen so that each field's bytes are easy to check: 3018 is 0x0BCA, and
        // -262160 is 0xFFFBFFF0 in two's complement.
        FspFrame frame = new FspFrame(3018, (byte) 0, (byte) 0x25, -262160, new byte[] {1, (byte) 0x81, 3});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.write(out);
        byte[] bytes = out.toByteArray();
        // The 10 header bytes are followed by the length 0x0003 and the three data bytes.
        assertArrayEquals(new byte[] {0x0B, (byte) 0xCA, 0, 0x25, (byte) 0xFF, (byte) 0xFB, (byte) 0xFF, (byte) 0xF0,
            0, 3, 1, (byte) 0x81, 3}, bytes);

        // Reading back must give every field unchanged, including a negative error and a data byte
        // above 0x7F.
        FspFrame read = FspFrame.read(new ByteArrayInputStream(bytes));
        assertEquals(3018, read.getKey());
        assertEquals(0, read.getOpCode());
        assertEquals(0x25, read.getSubOpCode());
        assertEquals(-262160, read.getError());
        assertArrayEquals(new byte[] {1, (byte) 0x81, 3}, read.getData());
    }

    @Test
    public void readsConsecutiveFramesAndEndsWithEof() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 65535 fills the two key bytes and is read back unsigned, while op code -1 comes back
        // signed, and null data is written as length 0.
        new FspFrame(65535, (byte) -1, (byte) 0x19, 0, null).write(out);
        // A 300-byte body needs both length bytes (0x012C), and reading it checks that the frames
        // do not run into each other.
        new FspFrame(2, (byte) 1, (byte) 2, 7, new byte[300]).write(out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        FspFrame first = FspFrame.read(in);
        assertEquals(65535, first.getKey());
        assertEquals(-1, first.getOpCode());
        // Data written as null is read back as an empty array, not as null.
        assertEquals(0, first.getData().length);
        assertEquals(300, FspFrame.read(in).getData().length);
        // After the last frame, another read is expected to throw EOFException rather than return
        // null.
        try {
            FspFrame.read(in);
            org.junit.Assert.fail("EOF expected");
        } catch (EOFException expected) {
            // the stream ended
        }
    }
}
