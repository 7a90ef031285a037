/*
 * Receiving side of a channel: receive through a continuation, an iterator, poll, and cancel.
 */
package channel.internal;

import context.Resumable;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel {
    void cancel(CancellationException cause);

    Object receive(Resumable continuation);

    ElementIterator iterator();

    Object poll();
}
