/*
 * Static checks: whether a link may be opened, and Kotlin's function arity check before a cast.
 */
package unnamed;

import java.net.URI;

import kotlin.jvm.internal.TypeIntrinsics;

public final class Checks {
    /**
     * Only an https link with a host may be opened, e.g. "https://mini.example/entry".
     */
    public static boolean isSafeUrl(String url) {
        try {
            // A string the URI parser rejects, e.g. one with spaces, gives false instead of
            // throwing.
            URI uri = new URI(url);
            // A plain http link fails on the scheme, and an https one without a host, such as
            // "https:relative", fails on the host.
            return "https".equals(uri.getScheme()) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Kotlin's arity check: a ClassCastException unless block is a function of that many arguments.
     */
    public static Object checkArity(int arity, Object block) {
        return TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, arity);
    }
}
