// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package worker;

import futures.WorkFuture;

/** Runs a work; queue is the future of its result. */
public class TaskWorker {
    public final WorkFuture queue = new WorkFuture();

    /** Stops the work started under token, for the given stop reason: its result future is cancelled. */
    public boolean stop(ExecutionToken token, int reason) {
        return queue.cancel(true);
    }
}
