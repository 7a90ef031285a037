/*
 * Holds one fixed-size block of channel cells, keeping each cell's element and state side by side
 * in one atomic array. Cell i stores its element at index 2*i and its state at 2*i+1, and every
 * accessor here follows that layout. When a waiter parked in a cell is cancelled, onSlotCancelled
 * moves the cell to an interrupted state and clears its element. It reports receiver cancellations
 * to the owning channel and hands dropped sent elements to the channel's undelivered-element
 * handler.
 */
package channel.internal;

import kotlin.jvm.internal.Intrinsics;

import context.ExecutionContext;
import coroutines.CellWaiter;
import functions.CipherConsumer;
import internal.Segment;
import internal.UndeliveredElements;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The channel segment implementation.
 */
public final class ChannelSegment extends Segment {
    public final AtomicReferenceArray cells;
    public final SegmentedChannel channel;

    public ChannelSegment(long id, ChannelSegment prev, SegmentedChannel channel, int pointers) {
        super(id, prev, pointers);
        this.channel = channel;
        // Each cell needs two entries, element then state, so SEGMENT_SIZE cells take twice that
        // many slots.
        cells = new AtomicReferenceArray(ChannelConstants.SEGMENT_SIZE * 2);
    }

    @Override
    public final int segmentSize() {
        return ChannelConstants.SEGMENT_SIZE;
    }

    /**
     * Indexes from SEGMENT_SIZE upwards denote the sender side of the cell.
     */
    @Override
    public final void onSlotCancelled(int i, ExecutionContext context) {
        boolean isSender = false;
        // Slot numbers from SEGMENT_SIZE upward name the sender side of cell i - SEGMENT_SIZE; if
        // SEGMENT_SIZE were 32, slot 35 would be the sender of cell 3.
        if (i >= ChannelConstants.SEGMENT_SIZE) {
            isSender = true;
        }
        if (isSender) {
            i -= ChannelConstants.SEGMENT_SIZE;
        }
        // The element is read before the state loop, so it can still be passed to the undelivered
        // handler after the cell has been cleared.
        Object element = this.cells.get(i * 2);
        while (true) {
            Object state = getState(i);
            if ((state instanceof CellWaiter) || (state instanceof Waiter)) {
                Object interrupted = isSender ? ChannelConstants.INTERRUPTED_SEND : ChannelConstants.INTERRUPTED_RCV;
                // The waiter is replaced only if the state is still the one just read; if another
                // thread changed it, the loop reads the state again.
                if (casState(state, i, interrupted)) {
                    setElement(i, null);
                    onSlotCleared(i, !isSender);
                    if (isSender) {
                        Intrinsics.checkNotNull(this.channel);
                        CipherConsumer cipherConsumer = this.channel.onUndeliveredElement;
                        if (cipherConsumer != null) {
                            UndeliveredElements.notifyUndelivered(cipherConsumer, element, context);
                            return;
                        }
                        return;
                    }
                    return;
                }
            } else if (state != ChannelConstants.INTERRUPTED_SEND && state != ChannelConstants.INTERRUPTED_RCV) {
                if (state == ChannelConstants.RESUMING_BY_EB || state == ChannelConstants.RESUMING_BY_RCV) {
                    // Another party is partway through resuming this cell, so the loop spins until
                    // the state settles.
                    continue;
                } else if (state == ChannelConstants.DONE_RCV || state == ChannelConstants.BUFFERED) {
                    return;
                } else {
                    if (state == ChannelConstants.CHANNEL_CLOSED) {
                        return;
                    }
                    throw new IllegalStateException(("unexpected state: " + state).toString());
                }
            } else {
                // The cell was already interrupted, so only the element is cleared and reported;
                // onSlotCleared is not called a second time.
                setElement(i, null);
                if (isSender) {
                    Intrinsics.checkNotNull(this.channel);
                    CipherConsumer cipherConsumer2 = this.channel.onUndeliveredElement;
                    if (cipherConsumer2 != null) {
                        UndeliveredElements.notifyUndelivered(cipherConsumer2, element, context);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    public final boolean casState(Object expected, int i, Object update) {
        AtomicReferenceArray cells = this.cells;
        boolean swapped = true;
        int index = (i * 2) + 1;
        // compareAndSet compares references, so the loop retries only while the slot still holds
        // expected and returns false once any other value is seen.
        while (!cells.compareAndSet(index, expected, update)) {
            if (cells.get(index) != expected) {
                swapped = false;
                break;
            }
        }
        return swapped;
    }

    public final Object getState(int i) {
        return this.cells.get((i * 2) + 1);
    }

    public final void onSlotCleared(int i, boolean isReceiver) {
        if (isReceiver) {
            SegmentedChannel channel = this.channel;
            Intrinsics.checkNotNull(channel);
            long size = ChannelConstants.SEGMENT_SIZE;
            // Converts to the channel-wide cell index: with id 2, cell 5 and a segment size of 32,
            // that gives 2*32+5 = 69.
            channel.onReceiverCancelled((id * size) + i);
        }
        onSlotRemoved();
    }

    public final void setElement(int i, Object value) {
        // lazySet is an ordered write that is cheaper than the volatile set used for states.
        this.cells.lazySet(i * 2, value);
    }

    public final void setState(int i, Object value) {
        this.cells.set((i * 2) + 1, value);
    }
}
