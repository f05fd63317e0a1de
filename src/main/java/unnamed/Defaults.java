/*
 * Exposes the shared ValueHolder.INSTANCE as a constant to every implementing type.
 */
package unnamed;

public interface Defaults {
	public static final ValueHolder DEFAULT_VALUE = ValueHolder.INSTANCE;
}
