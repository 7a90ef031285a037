// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package handlers;

/** Told once when a channel closes; cause is null for a normal close. */
public interface CloseHandler {
    void onClose(Throwable cause);
}
