package css.core.service.session;

/**
 * One value sent or received in a task, together with the configuration that names it and fixes
 * its size on the wire. Made by {@link CommandConfiguration#generate(Object)} and read by
 * {@link CommandConfiguration#findValue(java.util.List)}.
 *
 * @param <T> type of the value
 */
public class Command<T> {

    private final CommandConfiguration m_configuration;
    private final T m_value;

    /**
     * @param configuration name, value class and size of the value
     * @param value the value, may be null (sent as zeros)
     */
    public Command(CommandConfiguration configuration, T value) {
        m_configuration = configuration;
        m_value = value;
    }

    /**
     * @return the configuration of this value
     */
    public CommandConfiguration getConfiguration() {
        return m_configuration;
    }

    /**
     * @return the value, may be null
     */
    public T getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        // Only Object arrays are listed element by element; a byte[] or other primitive array
        // prints as its identity string.
        Object shown = m_value instanceof Object[] ? java.util.Arrays.toString((Object[]) m_value) : m_value;
        // A command without a configuration still prints, named "?".
        return (m_configuration == null ? "?" : m_configuration.getName()) + "=" + shown;
    }
}
