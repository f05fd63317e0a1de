/*
 * Keeps only start; following next from it visits the entries in order.
 */
package unnamed;

/** Entries linked in order, from start. */
public class LinkedEntryMap {
    public MapEntry start;
}
