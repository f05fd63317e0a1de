/*
 * Starts a one-argument suspending block under a given context. The first resumption calls block
 * with this continuation; if the block suspends, the second resumption passes its value on to the
 * completion.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/** A coroutine running block(continuation); for a non-empty context. */
public final class ContextualLambdaContinuation extends InterceptableContinuation {
    public final Function1 block;

    public ContextualLambdaContinuation(Continuation<?> completion, CoroutineContext context, Function1 block) {
        super(completion, context);
        this.block = block;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        return runBlockOnce(result, () -> this.block.invoke(this));
    }
}
