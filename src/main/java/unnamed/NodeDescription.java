/*
 * toString gives the node's simple class name, e.g. "MapEntry"; a null node throws
 * NullPointerException there.
 */
package unnamed;

/** Describes a node by its class's simple name. */
public final class NodeDescription {
    public final Object node;

    public NodeDescription(Object node) {
        this.node = node;
    }

    @Override
    public String toString() {
        return this.node.getClass().getSimpleName();
    }
}
