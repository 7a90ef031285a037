// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package continuation;

import context.Resumable;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The frame of a suspend function: resuming it runs invokeSuspend, and a result that is not
 * "suspended" goes on to the caller's continuation.
 */
public abstract class ContinuationFrame implements Resumable {
    private final Resumable completion;

    protected ContinuationFrame(Resumable completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public void resumeWith(Object result) {
        // Throws escape here; Kotlin wraps them as failure results.
        Object outcome = invokeSuspend(result);
        if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED() && completion != null) {
            completion.resumeWith(outcome);
        }
    }
}
