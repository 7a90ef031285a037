// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package androidx.work.impl.workers;

import futures.WorkFuture;

/** A worker that waits on its constraints: f is its lock, g says they are unmet, h is its result future. */
public class ConstraintTrackingWorker {
    public final Object f = new Object();
    public volatile boolean g;
    public final WorkFuture h = new WorkFuture();
}
