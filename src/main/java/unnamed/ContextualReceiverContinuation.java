/*
 * Starts a two-argument suspending block, receiver first, under a given context; runBlockOnce
 * calls it on the first resumption and forwards the resumed value on the second.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/** A coroutine running block(receiver, continuation); for a non-empty context. */
public final class ContextualReceiverContinuation extends InterceptableContinuation {
    public final BinaryFunction block;
    public final Object receiver;

    public ContextualReceiverContinuation(Continuation<?> completion, CoroutineContext context,
            BinaryFunction block, Object receiver) {
        super(completion, context);
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        // Passing this as the continuation means a suspension inside the block later resumes here,
        // with label already at 1.
        return runBlockOnce(result, () -> this.block.invoke(this.receiver, this));
    }
}
