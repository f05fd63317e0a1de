/*
 * Shares one AtomicHelper, which records the thread that owns a ThreadAnchor by writing the
 * anchor's owner field directly.
 */
package unnamed;

public abstract class FutureBase {
    public static final AtomicHelper atomicHelper = new AtomicHelper();

    /** Writes the fields of the anchors of waiting threads. */
    public static final class AtomicHelper {
        public void putThread(ThreadAnchor anchor, Thread thread) {
            anchor.owner = thread;
        }
    }
}
