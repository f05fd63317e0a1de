/*
 * Runs a two-argument suspending block, receiver first, under the empty context. The first
 * resumption invokes it, and the second forwards the resumed value. The constructor order is
 * block, receiver, then completion, unlike ContextualReceiverContinuation, which takes completion
 * and context first.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** A coroutine running block(receiver, continuation); for an empty context. */
public final class EmptyContextReceiverContinuation extends ContinuationBase {
    public final BinaryFunction block;
    public final Object receiver;

    public EmptyContextReceiverContinuation(BinaryFunction block, Object receiver, Continuation<?> completion) {
        super(completion);
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        return runBlockOnce(result, () -> this.block.invoke(this.receiver, this));
    }
}
