// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package channel.internal;

/** The iterator over a channel's elements; the channel files only need the type. */
public interface ElementIterator {
}
