/*
 * Adds a fixed context to ContinuationBase for the contextual continuations; intercepted starts
 * null and holds the intercepted form once one has been made.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A continuation with its own context; intercepted caches what CoroutineIntrinsics.intercepted made.
 */
public abstract class InterceptableContinuation extends ContinuationBase {
    public final CoroutineContext context;
    public Continuation<Object> intercepted;

    protected InterceptableContinuation(Continuation<?> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }
}
