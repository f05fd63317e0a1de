/*
 * Process-wide singleton holding one cached thread pool: idle threads are reused, and a new thread
 * is made whenever none is free.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that dispatched work runs on. Each task is submitted with its task context;
 * blocking work gets a new daemon thread when every thread is busy.
 */
public final class SharedScheduler {
    public static final SharedScheduler INSTANCE = new SharedScheduler();
    public final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "DefaultDispatcher-worker");
        // Daemon threads cannot keep the JVM alive at exit.
        thread.setDaemon(true);
        return thread;
    });
}
