package css.core.service.session;

import java.util.List;

/**
 * Receives the outcome of a {@link Task}. It is called on the event thread.
 */
@FunctionalInterface
public interface CallbackAction {

    /**
     * @param status result code of the task, 0 on success
     * @param commands the values of the answer, in the order of the operation's commands (empty
     *            when the answer carries none)
     */
    void execute(int status, List<Command<?>> commands);
}
