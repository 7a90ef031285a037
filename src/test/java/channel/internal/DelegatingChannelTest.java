package channel.internal;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import callbacks.SendCallback;
import context.Resumable;
import coroutines.CancelledJobException;
import coroutines.FailedState;
import handlers.CloseHandler;
import messages.Message;

import java.util.concurrent.CancellationException;

import org.junit.Test;

/** A channel coroutine ends with its channel. */
public class DelegatingChannelTest {
    private CancellationException cancelled;

    private final SegmentedChannel delegate = new SegmentedChannel(null) {
        public void onReceiverCancelled(long cell) { }
        public Object selectSend(Message select, SendCallback block) { return null; }
        public boolean isClosedForSend() { return false; }
        public void invokeOnClose(CloseHandler handler) { }
        public boolean close(Throwable cause) { return true; }
        public Object offer(Object element) { return null; }
        public void cancel(CancellationException cause) { cancelled = cause; }
        public Object receive(Resumable continuation) { return null; }
        public ElementIterator iterator() { return null; }
        public Object poll() { return null; }
    };

    @Test
    public void cancellingARunningCoroutineCancelsItsChannel() {
        DelegatingChannel channel = new DelegatingChannel(null, delegate);
        channel.cancel(null);
        assertTrue(cancelled instanceof CancelledJobException);
        assertSame(cancelled, ((FailedState) channel.getState()).cause);
    }
}
