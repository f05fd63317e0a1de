/*
 * A decoded call: the method name and its arguments as plain Java values. argument reads one entry
 * of a map argument, and the unchecked cast leaves the type to the caller.
 */
package unnamed;

import java.util.Map;

public final class MethodInvocation {
    public final String method;
    public final Object arguments;

    public MethodInvocation(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The named argument, or null without arguments; arguments other than a map throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return this.arguments == null ? null : (T) ((Map<?, ?>) this.arguments).get(key);
    }
}
