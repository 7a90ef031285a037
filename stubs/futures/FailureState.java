// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package futures;

/** The value of a WorkFuture that ended by failure or cancellation. */
public final class FailureState {
    public final Throwable cause;

    public FailureState(Throwable cause) {
        this.cause = cause;
    }
}
