/*
 * Holds the one shared context instance that tasks of mode 1 reuse.
 */
package unnamed;

public final class TaskContexts {
    public static final SchedulerTaskContext BLOCKING = new SchedulerTaskContext(1);
}
