// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package coroutines;

import context.ExecutionContext;
import context.Resumable;
import job.JobHandle;

import java.util.concurrent.CancellationException;

/**
 * A coroutine's job: incomplete (new or active) until it is resumed with its result or cancelled.
 */
public abstract class BaseCoroutine implements Resumable, JobHandle {
    private static final IncompleteState NEW = () -> false;
    private static final IncompleteState ACTIVE = () -> true;

    public final ExecutionContext context;
    private volatile Object state;

    protected BaseCoroutine(ExecutionContext context, boolean active) {
        this.context = context;
        this.state = active ? ACTIVE : NEW;
    }

    /** An IncompleteState while running; then the result, or a FailedState. */
    public final Object getState() {
        return state;
    }

    public String cancellationMessage() {
        return getClass().getSimpleName() + " was cancelled";
    }

    /** Completes the coroutine with its result. */
    @Override
    public void resumeWith(Object result) {
        synchronized (this) {
            if (!(state instanceof IncompleteState)) {
                return;
            }
            state = result;
        }
    }

    public void cancelImpl(CancellationException cause) {
        cancelCoroutine(cause);
    }

    /** Ends the coroutine with cause; false when it had already ended. */
    public final boolean cancelCoroutine(Throwable cause) {
        synchronized (this) {
            if (!(state instanceof IncompleteState)) {
                return false;
            }
            state = new FailedState(cause);
        }
        // A cancellation is handled by being one; any other failure is for the subclass to report.
        onCancellation(cause, cause instanceof CancellationException);
        return true;
    }

    /** Called once when the coroutine ends with cause. */
    public void onCancellation(Throwable cause, boolean handled) {
    }
}
