// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package failure;

/** The failure a work future ends with when its work cannot go on. */
public class FailureException extends Exception {
    public FailureException() {
        super();
    }
}
