/*
 * Dispatches every coroutine task to the shared scheduler's executor, tagged
 * TaskContexts.BLOCKING; the coroutine context is not consulted.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class SchedulerDispatcher extends CoroutineDispatcher {
    public static final SchedulerDispatcher INSTANCE = new SchedulerDispatcher();

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        SharedScheduler.INSTANCE.executor.submit(runnable, TaskContexts.BLOCKING);
    }
}
