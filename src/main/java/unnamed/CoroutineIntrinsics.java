/*
 * Builds and starts coroutine continuations around plain function objects. The wrap methods call a
 * suspend block directly with a wrapper around the caller's continuation,
 * createCoroutineUnintercepted builds a continuation for a block without starting it, and
 * intercepted attaches the context's dispatcher. Each wrapper class is picked by whether the
 * context is exactly EmptyCoroutineContext.INSTANCE. intercepted caches its result on the
 * InterceptableContinuation, so the dispatcher lookup runs once per continuation.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineDispatcher;

public abstract class CoroutineIntrinsics {
    /**
     * This is an identity comparison: only the shared empty-context singleton selects
     * EmptyContextContinuation, and every other context gets ContextualContinuation together with
     * the context read here.
     */
    public static final ContinuationBase createContinuationWrapper(Continuation continuation) {
        CoroutineContext context = continuation.getContext();
        if (context == EmptyCoroutineContext.INSTANCE) {
            return new EmptyContextContinuation(continuation);
        }
        return new ContextualContinuation(continuation, context);
    }

    public static final <T> Continuation<Unit> createCoroutineUnintercepted(Function1 block,
            Continuation<? super T> continuation) {
        // A block that is already a ContinuationBase builds its continuation itself through
        // create; any other Function1 is wrapped with the caller's continuation and, unless the
        // context is the empty singleton, that context.
        if (block instanceof ContinuationBase) {
            return ((ContinuationBase) block).create(continuation);
        }
        CoroutineContext context = continuation.getContext();
        if (context == EmptyCoroutineContext.INSTANCE) {
            return new EmptyContextLambdaContinuation(block, continuation);
        }
        return new ContextualLambdaContinuation(continuation, context, block);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        InterceptableContinuation impl;
        // Only an InterceptableContinuation can be intercepted and cached; any other continuation
        // is returned unchanged.
        if (continuation instanceof InterceptableContinuation) {
            impl = (InterceptableContinuation) continuation;
        } else {
            impl = null;
        }
        if (impl != null) {
            continuation = impl.intercepted;
            if (continuation == null) {
                CoroutineContext context = impl.context;
                // The interceptor under ContinuationInterceptor.Key is read as a
                // CoroutineDispatcher; with none, the continuation itself is cached, so later
                // calls return it without another lookup.
                CoroutineDispatcher dispatcher = (CoroutineDispatcher) context.get(ContinuationInterceptor.Key);
                Continuation intercepted;
                if (dispatcher != null) {
                    intercepted = new DispatchingContinuation(dispatcher, impl);
                } else {
                    intercepted = impl;
                }
                impl.intercepted = intercepted;
                return intercepted;
            }
        }
        return (Continuation<T>) continuation;
    }

    public static final <R, P, T> Object wrapWithContinuationImpl(Function3 block, R receiver, P param,
            Continuation<? super T> continuation) {
        // The wrapper is built before the arity check, and whatever the block returns goes
        // straight back to the caller.
        ContinuationBase wrapper = createContinuationWrapper(continuation);
        Checks.checkArity(3, block);
        FunctionChecks.verifyFunction(block);
        return block.invoke(receiver, param, wrapper);
    }

    public static final <R, T> Object wrapWithContinuationImpl(BinaryFunction block, R receiver, Continuation<? super T> continuation) {
        ContinuationBase wrapper = createContinuationWrapper(continuation);
        Checks.checkArity(2, block);
        return block.invoke(receiver, wrapper);
    }

    public static final <T> Object wrapWithContinuationImpl(Function1 block, Continuation<? super T> continuation) {
        ContinuationBase wrapper = createContinuationWrapper(continuation);
        Checks.checkArity(1, block);
        return block.invoke(wrapper);
    }

    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(BinaryFunction block, R receiver,
            Continuation<? super T> continuation) {
        // Same selection as the single-argument form, with the receiver passed to create or stored
        // in the wrapper.
        if (block instanceof ContinuationBase) {
            return ((ContinuationBase) block).create(receiver, continuation);
        }
        CoroutineContext context = continuation.getContext();
        if (context == EmptyCoroutineContext.INSTANCE) {
            return new EmptyContextReceiverContinuation(block, receiver, continuation);
        }
        return new ContextualReceiverContinuation(continuation, context, block, receiver);
    }
}
