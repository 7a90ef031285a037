// Stand-in for a WorkManager internal (not served here): only the members this project's files call.
package worker;

/** The token a work was started under; compared by identity. */
public final class ExecutionToken {
}
