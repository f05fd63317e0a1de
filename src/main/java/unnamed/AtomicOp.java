/*
 * Subclasses implement perform, which acts on the affected object and returns an outcome.
 */
package unnamed;

/**
 * An operation in progress, held in a node's _next; a thread that meets it helps to finish it.
 */
public abstract class AtomicOp {
    public abstract Object perform(Object affected);
}
