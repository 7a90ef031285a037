// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package internal;

import context.ExecutionContext;

import java.util.concurrent.atomic.AtomicInteger;

/** A numbered segment of channel cells that counts the slots removed from it. */
public abstract class Segment {
    public final long id;
    private final AtomicInteger removedSlots = new AtomicInteger();

    /** prev and pointers (the list links kotlinx keeps) are not needed by this stand-in. */
    protected Segment(long id, Segment prev, int pointers) {
        this.id = id;
    }

    public abstract int segmentSize();

    public abstract void onSlotCancelled(int index, ExecutionContext context);

    /** Counts one more removed slot; true once every slot of the segment is removed. */
    public boolean onSlotRemoved() {
        // Only counts, where kotlinx also unlinks the emptied segment.
        return removedSlots.incrementAndGet() == segmentSize();
    }
}
