/*
 * Debug helper; identity hashes need not be unique, so two objects may share a string.
 */
package unnamed;

public final class Utils {
    /** The object's identity hash in hex, e.g. "1b6d3586". */
    public static String hexAddress(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }
}
