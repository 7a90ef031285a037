// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package util;

import channel.internal.ChannelApi;
import channel.internal.SuspendContinuation;
import context.Resumable;
import functions.ResultSupplier;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** The suspend function behind SuspendContinuation: wait until the producer's channel closes, then run block. */
public final class UriHelper {
    private UriHelper() {
    }

    public static Object awaitResult(ChannelApi scope, ResultSupplier block, Resumable continuation) {
        SuspendContinuation frame;
        // A frame whose label has the sign bit set is being resumed: clear the bit and carry on.
        if (continuation instanceof SuspendContinuation
                && (((SuspendContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SuspendContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendContinuation(continuation);
        }
        if (frame.label == 0) {
            // First entry: keep block in the frame and suspend until the channel closes.
            frame.owner = block;
            frame.label = 1;
            SuspendContinuation resumed = frame;
            // Block runs only after the close resumes this frame; kotlinx's awaitClose also runs
            // it on cancellation.
            scope.invokeOnClose(cause -> resumed.resumeWith(Unit.INSTANCE));
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        // Resumed after the close: run the kept block once.
        ResultSupplier owner = frame.owner;
        frame.owner = null;
        if (owner != null) {
            owner.get();
        }
        return Unit.INSTANCE;
    }
}
