// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package messages;

/** The message text of the constraint-tracking worker. */
public final class MessageConstants {
    private MessageConstants() {
    }

    public static final String text = "Constraints not met for the work: it is retried later";
}
