// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package channel.internal;

/** A channel: both its sending and its receiving side. */
public interface DuplexChannel extends SendChannel, ReceiveChannel {
}
