/*
 * Singleton with no state; identity is all the instance offers.
 */
package unnamed;

/** The one shared default value. */
public final class ValueHolder {
    public static final ValueHolder INSTANCE = new ValueHolder();
}
