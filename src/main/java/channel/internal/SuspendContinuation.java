/*
 * Continuation frame for a suspending call to UriHelper.awaitResult. On resumption it stores the
 * result, sets the sign bit of label, and calls awaitResult again with this frame.
 */
package channel.internal;

import context.Resumable;
import continuation.ContinuationFrame;
import functions.ResultSupplier;
import util.UriHelper;

public final class SuspendContinuation extends ContinuationFrame {
    public ResultSupplier owner;
    public Object result;
    public int label;

    public SuspendContinuation(Resumable continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return UriHelper.awaitResult(null, null, this);
    }
}
