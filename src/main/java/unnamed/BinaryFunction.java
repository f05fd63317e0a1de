/*
 * Declares a two-argument Kotlin function type with untyped arguments and result.
 */
package unnamed;

import kotlin.Function;

public interface BinaryFunction extends Function {
	Object invoke(Object first, Object second);
}
