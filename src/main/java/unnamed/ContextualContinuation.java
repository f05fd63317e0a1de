/*
 * The simplest coroutine step with its own context: a failed result is rethrown, so
 * ContinuationBase.resumeWith hands it to the completion as a failure, and a success is returned
 * unchanged.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/** Hands each resumption on to the completion; for a non-empty context. */
public final class ContextualContinuation extends InterceptableContinuation {
    public ContextualContinuation(Continuation<?> completion, CoroutineContext context) {
        super(completion, context);
    }

    @Override
    protected Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }
}
