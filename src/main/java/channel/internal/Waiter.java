/*
 * Wraps a cell waiter so that a cell state can mark it apart; ChannelSegment cancels it in the
 * same way as a bare waiter.
 */
package channel.internal;

import coroutines.CellWaiter;

public final class Waiter {
    public final CellWaiter listener;

    public Waiter(CellWaiter listener) {
        this.listener = listener;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + this.listener + ")";
    }
}
