// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package tracking;

/** Keeps the current value of a tracked state. */
public class StateTracker {
    public volatile Object state;
}
