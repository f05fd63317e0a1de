/*
 * Provides a stateless singleton coroutine context element that is also its own key, so a context
 * can be tested for it by looking up INSTANCE. get and minusKey match a key by equality with
 * INSTANCE, fold applies the operation once, and plus uses the standard element merge.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ContextElement implements CoroutineContext.Element, CoroutineContext.Key {
    public static final ContextElement INSTANCE = new ContextElement();

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        if (Intrinsics.areEqual(this, key)) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineContext.Key getKey() {
        return this;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        // Removing its own key leaves the empty context, because this element is the whole
        // context; any other key leaves it unchanged.
        return Intrinsics.areEqual(this, key) ? EmptyCoroutineContext.INSTANCE : this;
    }
}
