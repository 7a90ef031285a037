// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package messages;

/** The select instance a select-based send runs in; the channel files only need the type. */
public interface Message {
}
