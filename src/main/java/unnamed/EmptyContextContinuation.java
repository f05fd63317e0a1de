/*
 * The counterpart of ContextualContinuation without stored context: getContext always returns the
 * empty context, and invokeSuspend rethrows a failure or passes a success straight on to the
 * completion.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** Hands each resumption on to the completion; for an empty context. */
public final class EmptyContextContinuation extends ContinuationBase {
    public EmptyContextContinuation(Continuation<?> completion) {
        super(completion);
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }
}
