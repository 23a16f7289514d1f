/*
 * Exercises Session against a peer on a system-chosen port that reads and writes FspFrames. The
 * two enums describe commands (name, value class, byte length) and operations (key, op code, sub
 * op code, type, optional transformation class). The session uses these to encode requests and to
 * decode replies and real-time frames. acceptAndRead accepts the session's one connection on first
 * use and reads one frame; reply writes frames back on that socket. Callbacks put their results
 * into blocking queues, which are polled with timeouts so that a lost frame fails the test instead
 * of hanging it.
 */
package css.core.service.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import css.core.protocol.fsp.FspFrame;
import css.core.protocol.fsp.FspRealTimeDataObject;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Session against a tiny in-test FSP peer on a free port.
 */
public class SessionTest {

    /** Fields of the test operations. */
    enum TestCommand implements CommandConfiguration {
        /**
         * Byte lengths set how much data each command takes: LEVEL 2 and FLAG 1, so a SET request
         * carries 3 bytes.
         */
        LEVEL("level", Short.class, 2), FLAG("flag", Byte.class, 1), STATE("state", Integer.class, 1),
        /**
         * TEXT takes three bytes, matching the three-byte frames the SWAPPED_B test sends.
         */
        TEXT("text", Byte[].class, 3);

        private final String m_name;
        private final Class<?> m_class;
        private final int m_length;

        TestCommand(String name, Class<?> valueClass, int length) {
            m_name = name;
            m_class = valueClass;
            m_length = length;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public Class<?> getValueClass() {
            return m_class;
        }

        @Override
        public int getByteLength() {
            return m_length;
        }
    }

    /** Operations of the test. */
    enum TestOperation implements Operation {
        /**
         * The order of the commands fixes their place in the data: LEVEL first, then FLAG.
         */
        SET(4001, (byte) 7, (byte) 1, Type.SEND, null, TestCommand.LEVEL, TestCommand.FLAG),
        /**
         * An op code of 0xff is a negative byte, so the decoded object reports -1.
         */
        CLASS_FRAME(4002, (byte) 0xff, (byte) 0x19, Type.REALTIME, Records.class),
        /**
         * SWAPPED_A and SWAPPED_B share key 4003. They are told apart only by 37 versus 38, which
         * arrives in the sub op code byte while the op code byte is 0.
         */
        SWAPPED_A(4003, (byte) 37, (byte) 0, Type.REALTIME_CODES_PLACE_SWAPPED, null, TestCommand.STATE),
        SWAPPED_B(4003, (byte) 38, (byte) 0, Type.REALTIME_CODES_PLACE_SWAPPED, null, TestCommand.TEXT);

        private final Integer m_key;
        private final Byte m_code;
        private final Byte m_subCode;
        private final Type m_type;
        private final Class<? extends FspRealTimeDataObject> m_class;
        private final List<CommandConfiguration> m_commands;

        TestOperation(int key, byte code, byte subCode, Type type, Class<? extends FspRealTimeDataObject> clazz,
                CommandConfiguration... commands) {
            m_key = key;
            m_code = code;
            m_subCode = subCode;
            m_type = type;
            m_class = clazz;
            m_commands = Arrays.asList(commands);
        }

        @Override
        public Integer getKey() {
            return m_key;
        }

        @Override
        public Type getType() {
            return m_type;
        }

        @Override
        public Byte getCode() {
            return m_code;
        }

        @Override
        public Byte getSubCode() {
            return m_subCode;
        }

        @Override
        public List<CommandConfiguration> getCommandsConfigurations() {
            // Returns a copy, so callers cannot change the operation's command list.
            return new ArrayList<CommandConfiguration>(m_commands);
        }

        @Override
        public Class<? extends FspRealTimeDataObject> getTransformationClass() {
            return m_class;
        }
    }

    /** A transformation class. */
    public static class Records extends FspRealTimeDataObject {
        private static final long serialVersionUID = 1L;
        /**
         * Keeps the raw bytes handed to setData so the test can compare them; transient keeps them
         * out of serialization.
         */
        private transient byte[] m_seen;

        @Override
        public void setData(byte[] data) {
            super.setData(data);
            m_seen = data;
        }
    }

    private ServerSocket m_server;
    private Socket m_peer;
    private Session m_session;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which the session is given in the next line.
        m_server = new ServerSocket(0);
        m_session = new Session("127.0.0.1", m_server.getLocalPort());
    }

    @After
    public void tearDown() throws Exception {
        m_session.close();
        if (m_peer != null) {
            m_peer.close();
        }
        m_server.close();
    }

    private FspFrame acceptAndRead() throws Exception {
        // Accepts only once; later calls read further frames from the same connection.
        if (m_peer == null) {
            // Five-second timeouts make a missing connection or frame throw instead of blocking
            // the test.
            m_server.setSoTimeout(5000);
            m_peer = m_server.accept();
            m_peer.setSoTimeout(5000);
        }
        // DataInputStream does not buffer, so a new wrapper per call loses no bytes between
        // frames.
        return FspFrame.read(new DataInputStream(m_peer.getInputStream()));
    }

    private void reply(FspFrame frame) throws Exception {
        OutputStream out = m_peer.getOutputStream();
        frame.write(out);
    }

    @Test
    public void sendGetsCallbackWithStatusAndDecodedCommandsOnEventThread() throws Exception {
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        m_session.registerOperations(Arrays.asList(TestOperation.values()));
        // Task.of takes the callback, the operation key and the commands. FLAG generated with null
        // still takes its one byte.
        m_session.send(Task.of((status, commands) -> calls.add(new Object[] {status, commands,
            SwingUtilities.isEventDispatchThread()}), TestOperation.SET.getKey(),
            TestCommand.LEVEL.generate(Short.valueOf((short) 123)), TestCommand.FLAG.generate(null)));

        FspFrame request = acceptAndRead();
        assertEquals(4001, request.getKey());
        assertEquals(7, request.getOpCode());
        assertEquals(1, request.getSubOpCode());
        // LEVEL 123 is written as the big-endian bytes 0, 123, and the null FLAG as 0.
        assertArrayEquals(new byte[] {0, 123, 0}, request.getData());

        // Reply with status 5 and bytes FF 85 81: the first two decode to LEVEL, the last to FLAG.
        reply(new FspFrame(4001, (byte) 7, (byte) 1, 5, new byte[] {(byte) 0xFF, (byte) 0x85, (byte) 0x81}));
        Object[] call = calls.poll(5, TimeUnit.SECONDS);
        assertNotNull("callback expected", call);
        assertEquals(5, call[0]);
        @SuppressWarnings("unchecked")
        List<Command<?>> commands = (List<Command<?>>) call[1];
        Short level = TestCommand.LEVEL.findValue(commands);
        Byte flag = TestCommand.FLAG.findValue(commands);
        // (short) 0xFF85 is -123, showing that LEVEL decodes as a signed big-endian short.
        assertEquals(Short.valueOf((short) 0xFF85), level);
        assertEquals(Byte.valueOf((byte) 0x81), flag);
        // A command missing from the reply gives null, not an exception.
        assertEquals(null, TestCommand.STATE.findValue(commands));
        // The callback must run on the event dispatch thread.
        assertEquals(Boolean.TRUE, call[2]);
    }

    @Test
    public void realTimeFramesBecomeObjectsBetweenStartAndTerminate() throws Exception {
        final BlockingQueue<FspRealTimeDataObject> received = new LinkedBlockingQueue<FspRealTimeDataObject>();
        final BlockingQueue<FspRealTimeDataObject> frameListener = new LinkedBlockingQueue<FspRealTimeDataObject>();
        final BlockingQueue<Integer> startStatus = new LinkedBlockingQueue<Integer>();
        // The real-time listener must receive the very same object as the consumer, as checked at
        // 765.
        m_session.addRealTimeListener(frameListener::add);
        // Sends the start task (key 2002, FLAG 1), then passes incoming real-time frames of the
        // given operations to the consumer.
        m_session.startTwoWayCommunication(received::add,
            new HashSet<Operation>(Arrays.asList(TestOperation.values())),
            Task.of((status, commands) -> startStatus.add(status), 2002,
                TestCommand.FLAG.generate(Byte.valueOf((byte) 1))));

        FspFrame start = acceptAndRead();
        assertEquals(2002, start.getKey());
        assertEquals(0, start.getOpCode());
        assertArrayEquals(new byte[] {1}, start.getData());
        // Status 0 in the reply reaches the start callback.
        reply(new FspFrame(2002, (byte) 0, (byte) 0, 0, null));
        assertEquals(Integer.valueOf(0), startStatus.poll(5, TimeUnit.SECONDS));

        // transformation class
        reply(new FspFrame(4002, (byte) 0xff, (byte) 0x19, 0, new byte[] {1, 2, 3, 4, 5, 6, 7}));
        FspRealTimeDataObject data = received.poll(5, TimeUnit.SECONDS);
        assertTrue(data instanceof Records);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7}, ((Records) data).m_seen);
        assertEquals(-1, data.getOpCode());
        assertEquals(0x19, data.getSubOpCode());
        List<Byte> firsts = new ArrayList<Byte>();
        // Records begin at bytes 1 and 4; the seventh byte starts no record.
        data.iterator(record -> record[0]).forEachRemaining(firsts::add);
        assertEquals(Arrays.asList((byte) 1, (byte) 4), firsts);
        assertTrue(frameListener.poll(5, TimeUnit.SECONDS) == data);

        // swapped codes: op code 0, the code in the sub op code byte picks the operation
        reply(new FspFrame(4003, (byte) 0, (byte) 38, 0, new byte[] {9, 8, 7}));
        data = received.poll(5, TimeUnit.SECONDS);
        // With no transformation class the object is a plain FspRealTimeDataObject, named after
        // the operation's commands.
        assertEquals(FspRealTimeDataObject.class, data.getClass());
        assertEquals("text", data.getName(0));
        // The generic getValue is inferred as byte[] here.
        byte[] text = data.getValue("text");
        assertArrayEquals(new byte[] {9, 8, 7}, text);
        reply(new FspFrame(4003, (byte) 0, (byte) 37, 0, new byte[] {(byte) 0x81}));
        data = received.poll(5, TimeUnit.SECONDS);
        assertEquals("state", data.getName(0));
        // STATE is configured as Integer, yet the real-time value stays raw bytes.
        assertArrayEquals(new byte[] {(byte) 0x81}, (byte[]) data.getValue("state"));

        // after terminate no more real-time data
        final BlockingQueue<Integer> stopStatus = new LinkedBlockingQueue<Integer>();
        // Terminate sends key 3008.
        m_session.terminateTwoWayCommunication(Task.of((status, commands) -> stopStatus.add(status), 3008));
        FspFrame stop = acceptAndRead();
        assertEquals(3008, stop.getKey());
        // This real-time frame comes before the stop reply and must still not be delivered.
        reply(new FspFrame(4003, (byte) 0, (byte) 37, 0, new byte[] {1}));
        reply(new FspFrame(3008, (byte) 0, (byte) 0, 0, null));
        assertEquals(Integer.valueOf(0), stopStatus.poll(5, TimeUnit.SECONDS));
        // The empty task runs after any delivery already queued on the event thread, so the poll
        // below cannot miss a late one.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(null, received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unreachableDeviceFailsStartAndSend() throws Exception {
        // port 1: nothing listens there, and no local connection can take it as its own port
        Session session = new Session("127.0.0.1", 1);
        try {
            // An unreachable device makes the start throw SessionException.
            session.startTwoWayCommunication(null, new HashSet<Operation>(), null);
            org.junit.Assert.fail("SessionException expected");
        } catch (SessionException expected) {
            // nobody listens
        }
        final BlockingQueue<Integer> status = new LinkedBlockingQueue<Integer>();
        // send does not throw here: it reports STATUS_NO_CONNECTION through the callback.
        session.send(Task.of((s, c) -> status.add(s), 4001));
        assertEquals(Integer.valueOf(Session.STATUS_NO_CONNECTION), status.poll(5, TimeUnit.SECONDS));
    }
}
