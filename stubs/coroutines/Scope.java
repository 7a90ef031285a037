// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package coroutines;

/** A coroutine scope; the channel files only need the type. */
public interface Scope {
}
