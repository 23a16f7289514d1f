package css.core.service.session;

import css.core.protocol.fsp.FspFrame;
import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.DataObject;
import css.core.service.ServiceProtocolMultiplexer;
import css.core.util.CssLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * FSP session with the device over TCP (settings css.device.host and css.device.fsp.port).
 * {@link #send(Task)} sends the task's operation with its commands and calls the task's callback
 * on the event thread with the answer's error code and values. Between
 * {@link #startTwoWayCommunication} and {@link #terminateTwoWayCommunication} real-time frames of
 * the given operations become {@link FspRealTimeDataObject}s handed, on the event thread, to the
 * start listener and to every real-time listener. The connection opens on first use and again
 * after it breaks. A task with key 1006 whose operation has no codes reads its commands' names
 * over the service protocol instead.
 */
public class Session {

    /** Callback status when the device cannot be reached or the connection broke. */
    public static final int STATUS_NO_CONNECTION = -1;

    /** Callback status when no answer came in time (setting css.device.fsp.timeout, ms). */
    public static final int STATUS_NO_ANSWER = -2;

    /** Key of the service protocol's "read named objects" request. */
    private static final int SERVICE_READ_KEY = ServiceProtocolMultiplexer.READ_OBJECTS;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final long CLOSE_WAIT = 2000;
    private static final CssLogger LOG = CssLogger.getCssLogger(Session.class);

    /** Shared timer for answer time-outs. */
    private static final Timer TIMER = new Timer("FSP answer timer", true);

    private final String m_host;
    private final int m_port;
    private final long m_answerTimeout;

    /** Runs the writes and service requests one after another, off the caller's thread. */
    private final ThreadPoolExecutor m_sender;

    private final Object m_connectionLock = new Object();
    private Socket m_socket;
    private OutputStream m_out;

    /** Guards the fields below. */
    private final Object m_lock = new Object();
    private final Map<Integer, Deque<Pending>> m_pending = new HashMap<Integer, Deque<Pending>>();
    private final Map<Integer, Operation> m_operations = new HashMap<Integer, Operation>();
    private Set<Operation> m_realTimeOperations = Collections.emptySet();
    private Consumer<FspRealTimeDataObject> m_listener;
    private boolean m_twoWay;

    private final List<Consumer<FspRealTimeDataObject>> m_realTimeListeners =
            new CopyOnWriteArrayList<Consumer<FspRealTimeDataObject>>();

    /**
     * Session with the configured device; nothing is opened until first use.
     */
    public Session() {
        // Defaults are the local host and port 16163 when the properties are not set.
        this(System.getProperty("css.device.host", "127.0.0.1"), Integer.getInteger("css.device.fsp.port", 16163));
    }

    /**
     * @param host device host
     * @param port device FSP port
     */
    public Session(String host, int port) {
        m_host = host;
        m_port = port;
        m_answerTimeout = Integer.getInteger("css.device.fsp.timeout", 10000).longValue();
        // With one thread and an unbounded queue, writes go out in the order send is called. The
        // thread ends after 30 s idle, and a new one starts for the next task.
        m_sender = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread thread = new Thread(r, "FSP session sender " + m_host + ":" + m_port);
            thread.setDaemon(true);
            return thread;
        });
        m_sender.allowCoreThreadTimeOut(true);
    }

    /**
     * Adds a listener that receives every real-time data object too (on the event thread).
     *
     * @param listener the listener
     */
    public void addRealTimeListener(Consumer<FspRealTimeDataObject> listener) {
        m_realTimeListeners.add(listener);
    }

    /**
     * @param listener a listener added before
     */
    public void removeRealTimeListener(Consumer<FspRealTimeDataObject> listener) {
        m_realTimeListeners.remove(listener);
    }

    /**
     * Makes operations known, so tasks with their keys are sent with their codes.
     *
     * @param operations the operations, may be null
     */
    public void registerOperations(Collection<? extends Operation> operations) {
        if (operations == null) {
            return;
        }
        synchronized (m_lock) {
            for (Operation operation : operations) {
                Operation known = m_operations.get(operation.getKey());
                // A SEND operation replaces a real-time one with the same key. Otherwise the first
                // registered operation is kept.
                if (known == null || (known.getType() != Operation.Type.SEND && operation.getType() == Operation.Type.SEND)) {
                    m_operations.put(operation.getKey(), operation);
                }
            }
        }
    }

    /**
     * Sends the task; its callback gets the answer later on the event thread.
     *
     * @param task the task, null does nothing
     */
    public void send(final Task task) {
        if (task == null) {
            return;
        }
        final int key = task.getProtocolKey();
        final Operation operation;
        synchronized (m_lock) {
            operation = m_operations.get(key);
        }
        final List<CommandConfiguration> answerLayout = answerLayout(operation, task);
        // The service path has no pending entry and no timeout; requestService calls the callback
        // itself.
        if (key == SERVICE_READ_KEY && (operation == null || operation.getCode() == null)) {
            m_sender.execute(() -> requestService(task, answerLayout));
            return;
        }
        final Pending pending = new Pending(task, answerLayout);
        // Answer, timeout and connection failure each go through removePending, so only the first
        // of them to arrive calls the callback.
        pending.m_timeout = new TimerTask() {
            @Override
            public void run() {
                if (removePending(key, pending)) {
                    LOG.warn("No answer to " + task);
                    callback(task, STATUS_NO_ANSWER, Collections.<Command<?>>emptyList());
                }
            }
        };
        synchronized (m_lock) {
            Deque<Pending> queue = m_pending.get(key);
            if (queue == null) {
                queue = new ArrayDeque<Pending>();
                m_pending.put(key, queue);
            }
            // Answers are matched first in, first out per key, so they must come in the order the
            // tasks with that key were sent.
            queue.add(pending);
        }
        // The timeout starts before the write is queued, so waiting behind other writes counts
        // against it.
        TIMER.schedule(pending.m_timeout, m_answerTimeout);
        // Missing codes go out as 0. The commands are encoded now, on the caller's thread.
        final FspFrame frame = new FspFrame(key, code(operation == null ? null : operation.getCode()),
                code(operation == null ? null : operation.getSubCode()), 0, CommandCodec.encode(task.getCommands()));
        m_sender.execute(() -> {
            try {
                LOG.debug("Sending " + frame);
                frame.write(connect());
            } catch (IOException e) {
                LOG.warn("Cannot send " + task + " to " + m_host + ":" + m_port, e);
                // Drops the broken socket so the next send reconnects.
                disconnect();
                if (removePending(key, pending)) {
                    pending.m_timeout.cancel();
                    callback(task, STATUS_NO_CONNECTION, Collections.<Command<?>>emptyList());
                }
            }
        });
    }

    /**
     * Starts handing real-time data of the operations to the listener, then sends the start task.
     *
     * @param listener receives each real-time data object on the event thread, may be null
     * @param operations the operations this session serves
     * @param startTask the task that starts the device's real-time session, may be null
     * @throws SessionException when the device cannot be reached
     */
    public void startTwoWayCommunication(Consumer<FspRealTimeDataObject> listener, Set<Operation> operations,
            Task startTask) throws SessionException {
        LOG.enter("startTwoWayCommunication");
        try {
            // Connects before any state changes, so a failure leaves the session as it was.
            connect();
        } catch (IOException e) {
            throw new SessionException("Cannot connect to " + m_host + ":" + m_port, e);
        }
        registerOperations(operations);
        synchronized (m_lock) {
            m_listener = listener;
            m_realTimeOperations = operations == null ? Collections.<Operation>emptySet()
                    : new HashSet<Operation>(operations);
            m_twoWay = true;
        }
        // The start task goes out only after the two-way flag and operations are set, so real-time
        // frames following its answer are not dropped.
        send(startTask);
        LOG.exit("startTwoWayCommunication");
    }

    /**
     * Stops handing real-time data on and sends the stop task.
     *
     * @param stopTask the task that stops the device's real-time session, may be null
     */
    public void terminateTwoWayCommunication(Task stopTask) {
        LOG.enter("terminateTwoWayCommunication");
        synchronized (m_lock) {
            // Cleared before the stop task is sent. From here on only frames answering a pending
            // task get through.
            m_twoWay = false;
            m_listener = null;
            m_realTimeOperations = Collections.emptySet();
        }
        send(stopTask);
        LOG.exit("terminateTwoWayCommunication");
    }

    /**
     * @return true between start and terminate of the two-way communication
     */
    public boolean isTwoWayCommunicationActive() {
        synchronized (m_lock) {
            return m_twoWay;
        }
    }

    /**
     * Closes the connection after the tasks already sent are done (waiting at most two seconds
     * for their answers). The session opens a new connection when used again.
     */
    public void close() {
        // Runs on the sender thread, so writes queued earlier are done first. Tasks still waiting
        // after 2 s are failed with STATUS_NO_CONNECTION by the reader once the socket closes.
        m_sender.execute(() -> {
            long end = System.currentTimeMillis() + CLOSE_WAIT;
            while (hasPending() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            disconnect();
        });
    }

    private OutputStream connect() throws IOException {
        synchronized (m_connectionLock) {
            // The connection opens lazily. Each socket gets its own reader thread, which is given
            // that socket so it can later tell whether it is still the current one.
            if (m_socket == null) {
                final Socket socket = new Socket();
                socket.connect(new InetSocketAddress(m_host, m_port), CONNECT_TIMEOUT);
                socket.setTcpNoDelay(true);
                m_socket = socket;
                m_out = new BufferedOutputStream(socket.getOutputStream());
                Thread reader = new Thread(() -> readLoop(socket), "FSP session reader " + m_host + ":" + m_port);
                reader.setDaemon(true);
                reader.start();
            }
            return m_out;
        }
    }

    private void disconnect() {
        synchronized (m_connectionLock) {
            if (m_socket != null) {
                try {
                    m_socket.close();
                } catch (IOException e) {
                    LOG.debug("Closing the FSP socket failed", e);
                }
                // Closing the socket ends the reader's blocking read, and clearing the fields
                // makes the next connect open a new socket.
                m_socket = null;
                m_out = null;
            }
        }
    }

    private void readLoop(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                dispatch(FspFrame.read(in));
            }
        } catch (IOException e) {
            LOG.debug("FSP connection ended: " + e);
        } finally {
            boolean current;
            boolean replaced;
            synchronized (m_connectionLock) {
                // If this socket is still current it is closed here. If another socket has
                // replaced it, the waiting tasks may have been sent on the new one, so they are
                // not failed.
                current = m_socket == socket;
                replaced = m_socket != null && !current;
            }
            if (current) {
                disconnect();
            }
            if (!replaced) {
                failAllPending();
            }
        }
    }

    private void dispatch(FspFrame frame) {
        LOG.debug("Received " + frame);
        Pending pending = null;
        final Consumer<FspRealTimeDataObject> listener;
        final Set<Operation> operations;
        synchronized (m_lock) {
            // A frame whose key has a waiting task is taken as that task's answer, even during
            // two-way communication.
            Deque<Pending> queue = m_pending.get(frame.getKey());
            if (queue != null) {
                pending = queue.poll();
                if (queue.isEmpty()) {
                    m_pending.remove(frame.getKey());
                }
            }
            listener = m_listener;
            operations = m_realTimeOperations;
            // Outside two-way communication, a frame that answers nothing is dropped.
            if (pending == null && !m_twoWay) {
                LOG.debug("Dropped frame outside a two-way session: " + frame);
                return;
            }
        }
        if (pending != null) {
            pending.m_timeout.cancel();
            callback(pending.m_task, frame.getError(), CommandCodec.decode(pending.m_answerLayout, frame.getData()));
            return;
        }
        Operation operation = findRealTimeOperation(operations, frame);
        // An unmatched frame with a non-zero error is still delivered, as a plain data object
        // without parameters.
        if (operation == null && frame.getError() == 0) {
            LOG.debug("Dropped frame of no known operation: " + frame);
            return;
        }
        final FspRealTimeDataObject data = toDataObject(operation, frame);
        // The listener captured under the lock is used, so frames queued before terminate still
        // reach the old listener.
        SwingUtilities.invokeLater(() -> deliver(listener, data));
    }

    private void deliver(Consumer<FspRealTimeDataObject> listener, FspRealTimeDataObject data) {
        // The start listener comes first. A failing listener is logged and the others still run.
        List<Consumer<FspRealTimeDataObject>> listeners = new ArrayList<Consumer<FspRealTimeDataObject>>();
        if (listener != null) {
            listeners.add(listener);
        }
        listeners.addAll(m_realTimeListeners);
        for (Consumer<FspRealTimeDataObject> each : listeners) {
            try {
                each.accept(data);
            } catch (RuntimeException e) {
                LOG.error("Real-time listener failed on " + data, e);
            }
        }
    }

    private static Operation findRealTimeOperation(Set<Operation> operations, FspFrame frame) {
        Operation sameKey = null;
        for (Operation operation : operations) {
            // SEND operations never match. For a swapped operation with op code 5, the frame must
            // carry op code 0 and sub op code 5.
            if (operation.getType() == Operation.Type.SEND || operation.getKey().intValue() != frame.getKey()) {
                continue;
            }
            boolean swapped = operation.getType() == Operation.Type.REALTIME_CODES_PLACE_SWAPPED;
            byte opCode = swapped ? 0 : code(operation.getCode());
            byte subOpCode = swapped ? code(operation.getCode()) : code(operation.getSubCode());
            if (opCode == frame.getOpCode() && subOpCode == frame.getSubOpCode()) {
                return operation;
            }
            // Without an exact code match, some operation with the same key is used. Which one
            // depends on set iteration order.
            if (sameKey == null) {
                sameKey = operation;
            }
        }
        return sameKey;
    }

    private static FspRealTimeDataObject toDataObject(Operation operation, FspFrame frame) {
        FspRealTimeDataObject data = null;
        if (operation != null && operation.getTransformationClass() != null) {
            try {
                // Needs an accessible no-argument constructor; otherwise a plain
                // FspRealTimeDataObject is used.
                data = operation.getTransformationClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOG.warn("Cannot make " + operation.getTransformationClass().getName(), e);
            }
        }
        if (data == null) {
            data = new FspRealTimeDataObject();
        }
        if (operation != null) {
            data.setParameters(operation.getCommandsConfigurations());
        }
        data.setHeader(frame.getKey(), frame.getOpCode(), frame.getSubOpCode(), frame.getError());
        data.setData(frame.getData());
        return data;
    }

    private void requestService(Task task, List<CommandConfiguration> answerLayout) {
        List<Command<?>> commands = task.getCommands();
        String[] names = new String[commands.size()];
        String[] types = new String[commands.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = commands.get(i).getConfiguration().getName();
            types[i] = commands.get(i).getConfiguration().getValueClass().getSimpleName();
        }
        int status;
        List<Command<?>> answer = new ArrayList<Command<?>>();
        try {
            DataObject result = ServiceProtocolMultiplexer.getServiceProtocolMultiplexer()
                    .request(SERVICE_READ_KEY, names, types, null);
            status = result == null ? STATUS_NO_ANSWER : result.getError();
            Object[] values = result == null ? null : result.getValues();
            // Values are matched to the layout by index. Null values are skipped without shifting
            // the ones after them.
            for (int i = 0; values != null && i < values.length && i < answerLayout.size(); i++) {
                if (values[i] != null) {
                    CommandConfiguration configuration = answerLayout.get(i);
                    answer.add(new Command<Object>(configuration, coerce(configuration.getValueClass(), values[i])));
                }
            }
        } catch (Exception e) {
            LOG.warn("Service request for " + task + " failed", e);
            // Any failure, not only a connection failure, is reported as STATUS_NO_CONNECTION.
            status = STATUS_NO_CONNECTION;
        }
        callback(task, status, answer);
    }

    /** Copies an array of another element type into the configured array type when it can. */
    private static Object coerce(Class<?> valueClass, Object value) {
        // For example, an Object[] of Integers becomes Integer[] when Integer[] is configured. If
        // an element does not fit the component type, Array.set throws and the array is returned
        // unchanged.
        if (valueClass != null && valueClass.isArray() && value instanceof Object[] && !valueClass.isInstance(value)) {
            Object[] elements = (Object[]) value;
            Object array = Array.newInstance(valueClass.getComponentType(), elements.length);
            try {
                for (int i = 0; i < elements.length; i++) {
                    Array.set(array, i, elements[i]);
                }
                return array;
            } catch (IllegalArgumentException e) {
                return value;
            }
        }
        return value;
    }

    private static List<CommandConfiguration> answerLayout(Operation operation, Task task) {
        // Without fields from the operation, the answer is taken to have the layout of the task's
        // own commands.
        if (operation != null && !operation.getCommandsConfigurations().isEmpty()) {
            return operation.getCommandsConfigurations();
        }
        List<CommandConfiguration> layout = new ArrayList<CommandConfiguration>();
        for (Command<?> command : task.getCommands()) {
            layout.add(command.getConfiguration());
        }
        return layout;
    }

    private static void callback(final Task task, final int status, final List<Command<?>> commands) {
        final CallbackAction action = task.getCallbackAction();
        if (action == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            try {
                action.execute(status, commands);
            } catch (RuntimeException e) {
                LOG.error("Callback of " + task + " failed", e);
            }
        });
    }

    private boolean removePending(int key, Pending pending) {
        synchronized (m_lock) {
            Deque<Pending> queue = m_pending.get(key);
            // Removes by identity, since Pending does not override equals.
            boolean removed = queue != null && queue.remove(pending);
            if (queue != null && queue.isEmpty()) {
                m_pending.remove(key);
            }
            return removed;
        }
    }

    private boolean hasPending() {
        synchronized (m_lock) {
            return !m_pending.isEmpty();
        }
    }

    private void failAllPending() {
        List<Pending> failed = new ArrayList<Pending>();
        synchronized (m_lock) {
            // Collected under the lock, but the callbacks run outside it.
            for (Deque<Pending> queue : m_pending.values()) {
                failed.addAll(queue);
            }
            m_pending.clear();
        }
        for (Pending pending : failed) {
            pending.m_timeout.cancel();
            callback(pending.m_task, STATUS_NO_CONNECTION, Collections.<Command<?>>emptyList());
        }
    }

    private static byte code(Byte code) {
        return code == null ? 0 : code.byteValue();
    }

    /** A task sent and waiting for its answer. */
    private static final class Pending {
        private final Task m_task;
        private final List<CommandConfiguration> m_answerLayout;
        private TimerTask m_timeout;

        Pending(Task task, List<CommandConfiguration> answerLayout) {
            m_task = task;
            m_answerLayout = answerLayout;
        }
    }
}
