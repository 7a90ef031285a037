/*
 * Adapts a cancellable task to the cell waiter interface so that a channel cell can hold it,
 * forwarding segment-removal notices straight to the task.
 */
package channel.internal;

import coroutines.CancellableTask;
import coroutines.CellWaiter;
import internal.Segment;

public final class SegmentListener implements CellWaiter {
    public final CancellableTask handler;

    public SegmentListener(CancellableTask handler) {
        this.handler = handler;
    }

    @Override
    public final void onSegmentRemoved(Segment segment, int i) {
        this.handler.onSegmentRemoved(segment, i);
    }
}
