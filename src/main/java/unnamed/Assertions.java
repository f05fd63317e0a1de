/*
 * Throws a NullPointerException for a null that the calling code does not allow.
 */
package unnamed;

public final class Assertions {
    /** A value that may not be null was null. */
    public static void failNull() {
        throw new NullPointerException();
    }
}
