/*
 * Walks a LinkedEntryMap from map.start along next links, returning each MapEntry. beforeStart
 * marks that nothing has been returned yet, and supportRemove keeps the cursor usable when entries
 * are removed mid-walk.
 */
package unnamed;

import java.util.Iterator;

public final class LinkedEntryIterator extends RemovableIterator implements Iterator {
    public final LinkedEntryMap map;
    public boolean beforeStart;
    public MapEntry current;

    public LinkedEntryIterator(LinkedEntryMap map) {
        this.map = map;
        this.beforeStart = true;
    }

    @Override
    public final void supportRemove(MapEntry entry) {
        // Only removal of the current entry matters. Stepping back to its predecessor, or to the
        // before-start state when it had none, makes the following next() continue from there.
        if (entry == this.current) {
            this.beforeStart = (entry.previous == null);
            this.current = entry.previous;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.beforeStart) {
            return this.map.start != null;
        }
        MapEntry entry = this.current;
        return entry != null && entry.next != null;
    }

    @Override
    public final Object next() {
        if (this.beforeStart) {
            this.beforeStart = false;
            this.current = this.map.start;
            return this.current;
        }
        MapEntry entry = this.current;
        this.current = entry == null ? null : entry.next;
        return this.current;
    }
}
