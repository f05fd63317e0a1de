package unnamed;

/**
 * A singleton that is its own context key, so a context holds at most one of it.
 */
public final class ContextElement implements CoroutineCtxElement, CoroutineCtxKey {
    public static final ContextElement INSTANCE = new ContextElement();

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineCtx plus(CoroutineCtx context) {
        return ContextSupport.plus(this, context);
    }

    @Override
    public final CoroutineCtxElement get(CoroutineCtxKey key) {
        // Lookup succeeds only for this element's own key; any other key yields null.
        if (ContextSupport.areEqual(this, key)) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineCtxKey getKey() {
        return this;
    }

    @Override
    public final CoroutineCtx minusKey(CoroutineCtxKey key) {
        // Removing its own key leaves the empty context. Other keys leave it unchanged.
        return ContextSupport.areEqual(this, key) ? EmptyCoroutineCtx.INSTANCE : this;
    }
}
