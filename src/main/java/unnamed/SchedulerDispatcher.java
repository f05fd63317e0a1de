package unnamed;

/**
 * Runs every dispatched task on the shared scheduler as blocking work, whatever the coroutine
 * context says.
 */
public final class SchedulerDispatcher extends Dispatcher {
    public static final SchedulerDispatcher INSTANCE = new SchedulerDispatcher();

    @Override
    public final void dispatch(CoroutineCtx context, Runnable runnable) {
        SharedScheduler scheduler = SharedScheduler.INSTANCE;
        SchedulerTaskContext taskContext = TaskContexts.BLOCKING;
        scheduler.executor.submit(runnable, taskContext);
    }
}
