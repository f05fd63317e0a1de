/*
 * Plain JUnit tests of low-level pieces: IntRangeIterator stepping, LinkedEntryIterator over a
 * hand-linked map while entries are removed, LockFreeNode traversal past removed markers and
 * pending operations, and the thread ThreadAnchor records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ConcurrencyPiecesTest {
  @Test
  public void intRangeIteratorSteps() {
    List<Object> values = new ArrayList<>();
    // Start 1, end 5 and step 2 yield 1, 3 and 5, so the end is inclusive.
    new IntRangeIterator(1, 5, 2).forEachRemaining(values::add);
    assertEquals(List.of(1, 3, 5), values);
    // A start above the end gives an empty iterator; next throws and remove is unsupported.
    IntRangeIterator empty = new IntRangeIterator(5, 1, 1);
    assertTrue(!empty.hasNext());
    assertThrows(NoSuchElementException.class, empty::next);
    assertThrows(UnsupportedOperationException.class, empty::remove);
  }

  @Test
  public void linkedEntryWalkSurvivesRemovingTheCurrentEntry() {
    LinkedEntryMap map = new LinkedEntryMap();
    MapEntry a = new MapEntry();
    MapEntry b = new MapEntry();
    MapEntry c = new MapEntry();
    map.start = a;
    a.next = b;
    b.previous = a;
    b.next = c;
    c.previous = b;
    LinkedEntryIterator walk = new LinkedEntryIterator(map);
    assertSame(a, walk.next());
    // After a is unlinked by hand and passed to supportRemove, the walk goes on at b instead of
    // stopping.
    map.start = b;
    b.previous = null;
    walk.supportRemove(a);
    assertSame(b, walk.next());
    assertSame(c, walk.next());
    b.next = null;
    walk.supportRemove(c);
    assertTrue(!walk.hasNext());
  }

  @Test
  public void lockFreeRingLinksSkipsRemovedNodesAndHelpsPendingOps() {
    LockFreeNode head = new LockFreeNode();
    LockFreeNode node = new LockFreeNode();
    // Builds a two-node ring in which head and node point at each other.
    LockFreeNode.PREV_UPDATER.set(node, head);
    LockFreeNode.NEXT_UPDATER.set(node, head);
    LockFreeNode.NEXT_UPDATER.set(head, node);
    node.addAfter(head);
    assertSame(node, head.getNextNode());
    assertSame(node, head.findLastNode());

    // Wrapping head in a RemovedRef marks node removed, and traversal from head then skips back to
    // head.
    LockFreeNode.NEXT_UPDATER.set(node, new RemovedRef(head));
    assertTrue(node.isRemoved());
    assertSame(head, node.getNextNode());
    assertSame(head, head.findNextAlive());
    assertSame(head, head.getNextNode());

    // An AtomicOp in head's next slot is a pending operation. getNextHelping performs it, which
    // swaps node in, and returns node.
    LockFreeNode.NEXT_UPDATER.set(head, new AtomicOp() {
      public Object perform(Object affected) {
        LockFreeNode.NEXT_UPDATER.compareAndSet(affected, this, node);
        return null;
      }
    });
    assertSame(node, head.getNextHelping());
    // toString is the class name, "@" and a hex identity hash.
    assertTrue(head.toString().matches("LockFreeNode@[0-9a-f]+"));
  }

  @Test
  public void threadAnchorRecordsItsThread() {
    assertSame(Thread.currentThread(), new ThreadAnchor().owner);
    assertNull(ThreadAnchor.SENTINEL.owner);
  }
}
