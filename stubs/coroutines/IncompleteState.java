// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package coroutines;

/** The state of a coroutine that has not ended yet. */
public interface IncompleteState {
    boolean isActive();

    /** Whether it is being cancelled; never here, where a cancellation ends the coroutine at once. */
    default boolean isCancelling() {
        return false;
    }
}
