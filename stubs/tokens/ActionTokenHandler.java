// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package tokens;

import worker.TaskWorker;

/** Stops work by its token, through the worker that runs it. */
public final class ActionTokenHandler {
    public final TaskWorker tokenQueue;

    public ActionTokenHandler(TaskWorker tokenQueue) {
        this.tokenQueue = tokenQueue;
    }
}
