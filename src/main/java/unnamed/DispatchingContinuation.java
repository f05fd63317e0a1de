/*
 * Moves a resumption onto a CoroutineDispatcher. resumeWith never runs the step itself: it hands
 * dispatch a task that resumes the wrapped continuation with the same result, in that
 * continuation's context. getContext reports the wrapped context, so both objects report the same
 * one.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Resumes the continuation through its dispatcher, e.g. on the shared scheduler's threads.
 */
public final class DispatchingContinuation implements Continuation<Object> {
    public final CoroutineDispatcher dispatcher;
    public final InterceptableContinuation continuation;

    public DispatchingContinuation(CoroutineDispatcher dispatcher, InterceptableContinuation continuation) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
    }

    @Override
    public CoroutineContext getContext() {
        return this.continuation.context;
    }

    @Override
    public void resumeWith(Object result) {
        // The task captures the result, so it is delivered unchanged whenever the dispatcher runs
        // the task.
        this.dispatcher.dispatch(this.continuation.context, () -> this.continuation.resumeWith(result));
    }
}
