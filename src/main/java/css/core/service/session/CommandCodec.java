package css.core.service.session;

import css.core.service.Convert;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts command values into FSP data and takes them out again. Each value fills
 * {@code getByteLength()} bytes, big-endian, in command order; a null value is sent as zeros.
 * Numbers are read unsigned; arrays hold one element per byte; Strings are ISO-8859-1 text.
 */
public final class CommandCodec {

    private CommandCodec() {
    }

    /**
     * @param commands the commands in order, may be null
     * @return the data of a request
     */
    public static byte[] encode(List<Command<?>> commands) {
        if (commands == null) {
            return new byte[0];
        }
        int total = 0;
        for (Command<?> command : commands) {
            // Every field takes its full configured length, null value or not, so the data is
            // always the sum of the lengths.
            total += command.getConfiguration().getByteLength();
        }
        byte[] data = new byte[total];
        int offset = 0;
        for (Command<?> command : commands) {
            int length = command.getConfiguration().getByteLength();
            byte[] field = encodeValue(command.getValue(), length);
            // Copies exactly length bytes, so the field from encodeValue must be at least that
            // long.
            System.arraycopy(field, 0, data, offset, length);
            offset += length;
        }
        return data;
    }

    /**
     * Reads the fields present in the data; a field the data ends before is left out, and a
     * field cut short is read from the bytes there are.
     *
     * @param configurations the fields in order
     * @param data the data of an answer
     * @return the commands found
     */
    public static List<Command<?>> decode(List<CommandConfiguration> configurations, byte[] data) {
        List<Command<?>> commands = new ArrayList<Command<?>>();
        int offset = 0;
        for (CommandConfiguration configuration : configurations) {
            int length = configuration.getByteLength();
            // Stops at the first field starting at or past the end. A zero-length field there is
            // still added, with an empty value.
            if (offset >= data.length && length > 0) {
                break;
            }
            // With lengths 2 and 4 and 3 bytes of data, the second field is read from its one
            // byte. With 2 bytes of data it is left out.
            int available = Math.min(length, data.length - offset);
            byte[] field = new byte[available];
            System.arraycopy(data, offset, field, 0, available);
            commands.add(new Command<Object>(configuration, decodeValue(configuration.getValueClass(), field)));
            // Advances by the configured length even when the field was cut short, so the next
            // field starts past the end and the loop stops.
            offset += length;
        }
        return commands;
    }

    /**
     * @param value the value, may be null
     * @param length field size
     * @return the field, exactly length bytes
     */
    public static byte[] encodeValue(Object value, int length) {
        byte[] field = new byte[length];
        if (value instanceof Number) {
            return Convert.toBytes(((Number) value).longValue(), length);
        } else if (value instanceof Boolean) {
            return Convert.toBytes(((Boolean) value).booleanValue() ? 1 : 0, length);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
        } else if (value instanceof Object[]) {
            Object[] elements = (Object[]) value;
            // Elements beyond length are dropped and non-number elements stay 0. byteValue keeps
            // the low 8 bits, so 300 is sent as 44.
            for (int i = 0; i < Math.min(length, elements.length); i++) {
                if (elements[i] instanceof Number) {
                    field[i] = ((Number) elements[i]).byteValue();
                }
            }
        } else if (value instanceof String) {
            // Characters outside ISO-8859-1 become '?'. Longer text is cut at length, and shorter
            // text is padded with zeros.
            byte[] bytes = ((String) value).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
        }
        return field;
    }

    /**
     * @param valueClass the class to make, null for raw bytes
     * @param field the field bytes
     * @return the value, of valueClass when it is a number, Boolean, String or an array of those
     */
    public static Object decodeValue(Class<?> valueClass, byte[] field) {
        // Only the first 8 bytes count toward the number. The casts below keep the low bits, so a
        // Byte field holding 0xFF reads as -1.
        long number = Convert.toLong(field, 0, Math.min(field.length, 8));
        if (valueClass == Byte.class) {
            return Byte.valueOf((byte) number);
        } else if (valueClass == Short.class) {
            return Short.valueOf((short) number);
        } else if (valueClass == Integer.class) {
            return Integer.valueOf((int) number);
        } else if (valueClass == Long.class) {
            return Long.valueOf(number);
        } else if (valueClass == Boolean.class) {
            return Boolean.valueOf(number != 0);
        } else if (valueClass == String.class) {
            int end = field.length;
            // Strips the trailing zero padding; zeros inside the text stay.
            while (end > 0 && field[end - 1] == 0) {
                end--;
            }
            return new String(field, 0, end, StandardCharsets.ISO_8859_1);
        } else if (valueClass == Byte[].class) {
            // Byte[] elements are signed (0xFF gives -1), while Short[] and Integer[] elements are
            // unsigned (0xFF gives 255).
            Byte[] values = new Byte[field.length];
            for (int i = 0; i < field.length; i++) {
                values[i] = Byte.valueOf(field[i]);
            }
            return values;
        } else if (valueClass == Short[].class) {
            Short[] values = new Short[field.length];
            for (int i = 0; i < field.length; i++) {
                values[i] = Short.valueOf((short) (field[i] & 0xFF));
            }
            return values;
        } else if (valueClass == Integer[].class) {
            Integer[] values = new Integer[field.length];
            for (int i = 0; i < field.length; i++) {
                values[i] = Integer.valueOf(field[i] & 0xFF);
            }
            return values;
        }
        // Any other class, null included, gets the raw field bytes.
        return field;
    }
}
