/*
 * Reads bounded numeric JVM system properties.
 */
package unnamed;

public final class SystemProps {
    /**
     * The system property as a long: the default when unset, an error when it is no number or
     * lies outside min..max.
     */
    public static long systemProp(String name, long defaultValue, long min, long max) {
        String text = System.getProperty(name);
        if (text == null) {
            return defaultValue;
        }
        long value;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Long.parseLong accepts only a plain decimal, so "1e3" or " 5" is rejected as
            // unrecognized rather than replaced by the default.
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + text + "'");
        }
        // Both bounds are inclusive: with min 1 and max 10, 10 passes and 11 throws.
        if (value < min || value > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + value + "'");
        }
        return value;
    }
}
