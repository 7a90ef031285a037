// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package listener;

/** Told each time the tracked state changes. */
public interface Listener {
    void onStateChanged(Object state);
}
