/*
 * Runs a one-argument suspending block under the empty context. The first resumption invokes block
 * with this continuation, and the second forwards the block's resumed value. The constructor takes
 * block before completion, the reverse of the contextual form.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

/** A coroutine running block(continuation); for an empty context. */
public final class EmptyContextLambdaContinuation extends ContinuationBase {
    public final Function1 block;

    public EmptyContextLambdaContinuation(Function1 block, Continuation<?> completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        return runBlockOnce(result, () -> this.block.invoke(this));
    }
}
