/*
 * Marks a node removed while keeping its successor reachable for traversal.
 */
package unnamed;

/** Held in a removed node's _next; node is the successor it had. */
public final class RemovedRef {
    public final LockFreeNode node;

    public RemovedRef(LockFreeNode node) {
        this.node = node;
    }
}
