/*
 * Throws ClassCastException, naming the value's string form, unless it implements kotlin.Function;
 * a null fails too, as "null is not a function".
 */
package unnamed;

import kotlin.Function;

public final class FunctionChecks {
    /** A ClassCastException unless block is a Kotlin function. */
    public static void verifyFunction(Object block) {
        if (!(block instanceof Function)) {
            throw new ClassCastException(block + " is not a function");
        }
    }
}
