/*
 * Pairs a thread with a link to another anchor; the no-argument constructor passes the current
 * thread to FutureBase.atomicHelper.putThread.
 */
package unnamed;

public final class ThreadAnchor {

    /**
     * SENTINEL uses the marker constructor, so no thread is recorded for it.
     */
    public static final ThreadAnchor SENTINEL = new ThreadAnchor(0);

    public volatile Thread owner;

    public volatile ThreadAnchor next;

    public ThreadAnchor() {
        FutureBase.atomicHelper.putThread(this, Thread.currentThread());
    }

    // Creates an anchor without recording a thread
    public ThreadAnchor(int marker) {}
}
