package css.core.service.session;

import java.util.List;

/**
 * Describes one data field of an {@link Operation}: its wire name, the Java type of its value and
 * the value's size in bytes.
 */
public interface CommandConfiguration {

    /**
     * @return the wire name of the field
     */
    String getName();

    /**
     * @return the Java type of the value (for example Byte.class, Integer.class, Byte[].class)
     */
    Class<?> getValueClass();

    /**
     * @return the size of the value on the wire, in bytes
     */
    int getByteLength();

    /**
     * Makes a command carrying the value for this field.
     *
     * @param value the value, may be null (sent as zeros)
     * @param <V> type of the value
     * @return the command
     */
    default <V> Command<V> generate(V value) {
        return new Command<V>(this, value);
    }

    /**
     * Finds the value of this field among the commands of an answer.
     *
     * @param commands the answer, may be null
     * @param <V> type the caller expects, following {@link #getValueClass()}
     * @return the value, or null when the field is absent
     */
    @SuppressWarnings("unchecked")
    default <V> V findValue(List<Command<?>> commands) {
        if (commands == null) {
            return null;
        }
        // Matching by identity first means two configurations that share a name each find their
        // own value. Null commands are skipped.
        for (Command<?> command : commands) {
            if (command != null && command.getConfiguration() == this) {
                return (V) command.getValue();
            }
        }
        // Falls back to the name, so a command made with another configuration instance of the
        // same name is still found.
        for (Command<?> command : commands) {
            if (command != null && command.getConfiguration() != null
                    && getName().equals(command.getConfiguration().getName())) {
                return (V) command.getValue();
            }
        }
        return null;
    }
}
