// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package coroutines;

import internal.Segment;

/** Something parked in a channel cell, told when its cell's segment slot is removed. */
public interface CellWaiter {
    void onSegmentRemoved(Segment segment, int index);
}
