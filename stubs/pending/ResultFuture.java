// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package pending;

/** A result that is still to come and can be cancelled. */
public interface ResultFuture {
    boolean cancel(boolean mayInterruptIfRunning);
}
