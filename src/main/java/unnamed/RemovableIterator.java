/*
 * Subclasses implement supportRemove, which receives the MapEntry that was unlinked.
 */
package unnamed;

/** An iterator over linked entries that is told when an entry is unlinked. */
public abstract class RemovableIterator {
    public abstract void supportRemove(MapEntry entry);
}
