// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package coroutines;

import internal.Segment;

/** A cancellable task waiting in a channel cell. */
public interface CancellableTask {
    void onSegmentRemoved(Segment segment, int index);
}
