// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package functions;

/** A one-argument callback (a channel's handler for elements that were never delivered). */
public interface CipherConsumer {
    void accept(Object value);
}
