// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package callbacks;

/** The block of a select-based send; the channel files only need the type. */
public interface SendCallback {
}
