/*
 * Sending side of a channel: send through select, offer, close with an optional cause, a closed
 * check and close callbacks.
 */
package channel.internal;

import callbacks.SendCallback;
import handlers.CloseHandler;
import messages.Message;

public interface SendChannel {
    Object selectSend(Message select, SendCallback block);

    boolean isClosedForSend();

    void invokeOnClose(CloseHandler handler);

    boolean close(Throwable cause);

    Object offer(Object element);
}
