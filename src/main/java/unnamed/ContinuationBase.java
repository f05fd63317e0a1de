/*
 * The base of every coroutine step here: subclasses supply invokeSuspend and resumeWith drives it.
 * Each resumption runs the current step. The COROUTINE_SUSPENDED marker ends the loop until the
 * next resume, a thrown error becomes a failure result, and any other outcome goes to the
 * completion. Completions that are themselves ContinuationBase are stepped in the same loop, so a
 * deep chain uses constant stack.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Kotlin's base of compiled suspending code: resumeWith runs invokeSuspend and hands its outcome to
 * the completion, looping up a chain of such continuations instead of recursing.
 */
public abstract class ContinuationBase implements Continuation {
    public final Continuation<Object> completion;
    /**
     * Counts resumptions in runBlockOnce: 0 before the block runs, 1 after it, and 2 or more means
     * the coroutine has completed.
     */
    public int label;

    protected ContinuationBase(Continuation<?> completion) {
        this.completion = (Continuation<Object>) completion;
    }

    protected abstract Object invokeSuspend(Object result);

    /**
     * Both create overloads throw unless a subclass overrides them.
     */
    public Continuation<kotlin.Unit> create(Continuation<?> completion) {
        throw new UnsupportedOperationException("create(Continuation) has not been overridden");
    }

    public Continuation<kotlin.Unit> create(Object value, Continuation<?> completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    /**
     * A block's step: the first resumption (label 0) runs the block, the next hands its result on.
     */
    protected final Object runBlockOnce(Object result, java.util.function.Supplier<Object> block) {
        // A failed resumption is rethrown before label changes, and resumeWith turns it into a
        // failure for the completion.
        ResultKt.throwOnFailure(result);
        // Post-increment: the first call sees 0 and leaves 1, so the block runs once; a third call
        // sees 2 and throws.
        switch (this.label++) {
            case 0:
                return block.get();
            case 1:
                return result;
            default:
                throw new IllegalStateException("This coroutine had already completed");
        }
    }

    @Override
    public final void resumeWith(Object result) {
        ContinuationBase current = this;
        Object param = result;
        while (true) {
            Continuation<Object> completion = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return;
                }
            } catch (Throwable e) {
                // A Throwable from the step becomes a failure Result instead of escaping to
                // whoever resumed.
                outcome = ResultKt.createFailure(e);
            }
            // A completion outside this hierarchy, such as a caller's own continuation, is resumed
            // directly and ends the loop.
            if (!(completion instanceof ContinuationBase)) {
                completion.resumeWith(outcome);
                return;
            }
            current = (ContinuationBase) completion;
            param = outcome;
        }
    }
}
