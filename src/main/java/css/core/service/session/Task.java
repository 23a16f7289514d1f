package css.core.service.session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A request for a {@link Session}: the key of the operation to run, its commands (the data fields
 * in order) and the action to call with the answer.
 */
public interface Task {

    /**
     * Makes a task.
     *
     * @param callback called on the event thread with the status and the answer, may be null
     * @param key key of the operation
     * @param commands the data fields in order
     * @return the task
     */
    static Task of(final CallbackAction callback, final int key, final Command<?>... commands) {
        // The array is copied, so later changes to the caller's array do not reach the task. A
        // null array gives an empty list, never null, and the list cannot be changed.
        final List<Command<?>> list = commands == null ? Collections.<Command<?>>emptyList()
                : Collections.unmodifiableList(new ArrayList<Command<?>>(Arrays.asList(commands)));
        return new Task() {

            @Override
            public int getProtocolKey() {
                return key;
            }

            @Override
            public CallbackAction getCallbackAction() {
                return callback;
            }

            @Override
            public List<Command<?>> getCommands() {
                return list;
            }

            @Override
            public String toString() {
                // Lists the key and the commands so a task can be identified in logs.
                return "Task[" + key + ", " + list + "]";
            }
        };
    }

    /**
     * @return the key of the operation to run
     */
    int getProtocolKey();

    /**
     * @return the action called with the answer, may be null
     */
    CallbackAction getCallbackAction();

    /**
     * @return the data fields in order
     */
    List<Command<?>> getCommands();
}
