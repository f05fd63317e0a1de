/*
 * Immutable tag carried with a task; only the mode number is stored.
 */
package unnamed;

/** How a task uses its thread; taskMode 1 is blocking work. */
public final class SchedulerTaskContext {
    public final int taskMode;

    public SchedulerTaskContext(int taskMode) {
        this.taskMode = taskMode;
    }
}
