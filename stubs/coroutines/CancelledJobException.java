// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package coroutines;

import java.util.concurrent.CancellationException;

import job.JobHandle;

/** The cancellation of a job, naming the job it cancelled. */
public final class CancelledJobException extends CancellationException {
    public final transient JobHandle job;

    public CancelledJobException(String message, Throwable cause, JobHandle job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }
}
