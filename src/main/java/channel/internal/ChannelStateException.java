/*
 * Unchecked exception for an invalid channel state; it carries only a message.
 */
package channel.internal;

public final class ChannelStateException extends IllegalStateException {
    public ChannelStateException(String message) {
        super(message);
    }
}
