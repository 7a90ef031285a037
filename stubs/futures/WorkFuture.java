// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package futures;

import java.util.concurrent.CancellationException;

import pending.ResultFuture;

/** A future that is set once: with a value, with a failure, or by cancellation. */
public class WorkFuture implements ResultFuture {
    /** The value once set (a FailureState after a failure or cancellation); null before. */
    public volatile Object value;
    private boolean done;

    public boolean set(Object result) {
        return complete(result);
    }

    public boolean setException(Throwable failure) {
        return complete(new FailureState(failure));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new FailureState(new CancellationException("Task was cancelled.")));
    }

    private synchronized boolean complete(Object result) {
        if (done) {
            return false;
        }
        done = true;
        value = result;
        return true;
    }
}
