/*
 * Implements a node of a circular, lock-free, doubly linked list. The next field holds the
 * following node, or a RemovedRef once this node is removed (carrying the node that follows), or
 * an AtomicOp that any reader completes before going on. prev is only a hint that findNextAlive
 * corrects. Every field read and compare-and-swap goes through Unsafe, using offsets computed once
 * at class load.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public class LockFreeNode {
    public static final AtomicReferenceFieldUpdater NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class,
            "_next");
    public static final long NEXT_OFFSET;
    public static final AtomicReferenceFieldUpdater PREV_UPDATER;
    public static final long PREV_OFFSET;
    public static final AtomicReferenceFieldUpdater REMOVED_REF_UPDATER;
    public static final long REMOVED_REF_OFFSET;
    private volatile Object _removedRef;
    private volatile Object _next;
    private volatile Object _prev;

    static {
        // Failures while computing offsets are rethrown unchanged through sneakyThrow, which lets
        // a checked exception leave the static initializer without being declared.
        try {
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            NEXT_OFFSET = unsafe.objectFieldOffset(LockFreeNode.class.getDeclaredField("_next"));
            PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_prev");
            PREV_OFFSET = unsafe.objectFieldOffset(LockFreeNode.class.getDeclaredField("_prev"));
            REMOVED_REF_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_removedRef");
            REMOVED_REF_OFFSET = unsafe.objectFieldOffset(LockFreeNode.class.getDeclaredField("_removedRef"));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * A new node points to itself both ways, forming a one-element circular list.
     */
    public LockFreeNode() {
        this._next = this;
        this._prev = this;
    }

    // Walks back from the cached previous node until it finds the live node whose next is this one
    public final LockFreeNode findNextAlive() {
        // Each pass starts from the cached prev and walks forward along next links until it
        // reaches the node whose next is this one; a pending operation met on the way is completed
        // and the walk restarts.
        retry: while (true) {
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            long prevOffset = PREV_OFFSET;
            LockFreeNode oldPrev = (LockFreeNode) unsafe.getObjectVolatile(this, prevOffset);
            LockFreeNode last = null;
            LockFreeNode prev = oldPrev;
            scan: while (prev != null) {
                Unsafe scanUnsafe = UnsafeHolder.UNSAFE;
                long nextOffset = NEXT_OFFSET;
                Object prevNext = scanUnsafe.getObjectVolatile(prev, nextOffset);
                if (prevNext == this) {
                    // When the walk moved past the cached hint, the hint is replaced by CAS; if
                    // another thread changed prev first, the search restarts from the new hint.
                    if (oldPrev != prev) {
                        Unsafe casUnsafe;
                        do {
                            casUnsafe = UnsafeHolder.UNSAFE;
                            if (casUnsafe.compareAndSwapObject(this, PREV_OFFSET, oldPrev, prev)) {
                                return prev;
                            }
                        } while (casUnsafe.getObjectVolatile(this, prevOffset) == oldPrev);
                        continue retry;
                    }
                    return prev;
                }
                // A removed node has no live predecessor, so the search stops and returns null.
                if (isRemoved()) {
                    return null;
                }
                if (prevNext == null) {
                    return prev;
                }
                if (prevNext instanceof AtomicOp) {
                    ((AtomicOp) prevNext).perform(prev);
                    continue retry;
                }
                if (prevNext instanceof RemovedRef) {
                    // A removed node met right after a live one is unlinked by swinging last.next
                    // to the successor carried in its RemovedRef, then the scan resumes from last;
                    // for example, with A then B (removed, carrying C), A.next becomes C.
                    if (last != null) {
                        LockFreeNode replacement = ((RemovedRef) prevNext).node;
                        Unsafe unlinkUnsafe;
                        do {
                            unlinkUnsafe = UnsafeHolder.UNSAFE;
                            if (unlinkUnsafe.compareAndSwapObject(last, NEXT_OFFSET, prev, replacement)) {
                                prev = last;
                                last = null;
                                continue scan;
                            }
                        } while (unlinkUnsafe.getObjectVolatile(last, nextOffset) == prev);
                        continue retry;
                    }
                    if (prev == null) {
                        Assertions.failNull();
                        return null;
                    }
                    // With no live node behind it, the walk steps backwards along the removed
                    // node's prev hint instead.
                    prev = (LockFreeNode) scanUnsafe.getObjectVolatile(prev, prevOffset);
                } else {
                    LockFreeNode nextNode = (LockFreeNode) prevNext;
                    last = prev;
                    prev = nextNode;
                }
            }
            Assertions.failNull();
            return null;
        }
    }

    /**
     * Sets next.prev to this node, but only while this.next still equals next; otherwise it
     * returns without change.
     */
    public final void addAfter(LockFreeNode next) {
        retry: while (next != null) {
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            long prevOffset = PREV_OFFSET;
            // next.prev is read before this.next is checked, so the CAS below fails if any thread
            // moved next.prev in between.
            LockFreeNode nextPrev = (LockFreeNode) unsafe.getObjectVolatile(next, prevOffset);
            if (getNextHelping() != next) {
                return;
            }
            while (next != null) {
                Unsafe casUnsafe = UnsafeHolder.UNSAFE;
                long casOffset = PREV_OFFSET;
                LockFreeNode target = next;
                if (casUnsafe.compareAndSwapObject(target, casOffset, nextPrev, this)) {
                    // If this node was removed while the link was made, next recomputes its real
                    // predecessor so its prev hint does not stay on a removed node.
                    if (isRemoved()) {
                        target.findNextAlive();
                    }
                    return;
                }
                if (target == null) {
                    Assertions.failNull();
                    return;
                }
                Object currentPrev = casUnsafe.getObjectVolatile(target, prevOffset);
                next = target;
                // A failed CAS is retried directly only while next.prev still holds the snapshot;
                // otherwise the whole check starts over.
                if (currentPrev != nextPrev) {
                    continue retry;
                }
            }
            Assertions.failNull();
            return;
        }
        Assertions.failNull();
    }

    // Reads the next reference, completing any pending operation stored there first
    public final Object getNextHelping() {
        // Rereads next after each perform call and returns the first value that is not an
        // AtomicOp: a node, a RemovedRef or null.
        while (true) {
            Object next = UnsafeHolder.UNSAFE.getObjectVolatile(this, NEXT_OFFSET);
            if (!(next instanceof AtomicOp)) {
                return next;
            }
            ((AtomicOp) next).perform(this);
        }
    }

    public final LockFreeNode getNextNode() {
        Object next = getNextHelping();
        RemovedRef removed;
        // For a removed node the successor stored in its RemovedRef is returned, so iteration can
        // continue past removed nodes.
        if (next instanceof RemovedRef) {
            removed = (RemovedRef) next;
        } else {
            removed = null;
        }
        if (removed != null) {
            return removed.node;
        }
        return (LockFreeNode) next;
    }

    public final LockFreeNode findLastNode() {
        // When this node is removed findNextAlive returns null, and the previous live node is
        // found instead by following prev hints back past each removed node.
        LockFreeNode prev = findNextAlive();
        if (prev == null) {
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            long prevOffset = PREV_OFFSET;
            LockFreeNode node;
            for (node = (LockFreeNode) unsafe.getObjectVolatile(this, prevOffset); node.isRemoved(); node = (LockFreeNode) UnsafeHolder.UNSAFE.getObjectVolatile(node,
                    prevOffset)) {}
            return node;
        }
        return prev;
    }

    public boolean isRemoved() {
        return getNextHelping() instanceof RemovedRef;
    }

    @Override
    public String toString() {
        return new NodeDescription(this) + "@" + Utils.hexAddress(this);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
