// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package channel.internal;

import functions.CipherConsumer;

/** A channel kept in segments of cells (ChannelSegment); the concrete channel does the operations. */
public abstract class SegmentedChannel implements DuplexChannel {
    /** Told of elements that were sent but never delivered; may be null. */
    public final CipherConsumer onUndeliveredElement;

    protected SegmentedChannel(CipherConsumer onUndeliveredElement) {
        this.onUndeliveredElement = onUndeliveredElement;
    }

    /** A receiver waiting in the channel-wide cell number cell was cancelled. */
    public abstract void onReceiverCancelled(long cell);
}
