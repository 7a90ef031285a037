// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package result;

import functions.ResultSupplier;
import futures.WorkFuture;

/** A work's state and the supplier of its result. */
public final class WorkResult {
    public final WorkFuture state;
    public final ResultSupplier supplier;

    public WorkResult(WorkFuture state, ResultSupplier supplier) {
        this.state = state;
        this.supplier = supplier;
    }
}
