/*
 * A node of a doubly linked entry chain; next and previous point to its neighbours.
 */
package unnamed;

public class MapEntry {
    public MapEntry next;
    public MapEntry previous;
}
