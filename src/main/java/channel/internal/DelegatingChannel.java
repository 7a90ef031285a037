/*
 * Wraps a channel in a coroutine job so that the job's lifecycle closes or cancels the channel.
 * All channel operations are forwarded unchanged to the delegate. Normal completion through
 * resumeWith closes the delegate with no cause. On cancellation the delegate is closed with the
 * cause; if close returns false and the cancellation is not killing, the exception goes to the
 * context's handler instead. cancel does nothing for a job that has already failed or is already
 * cancelling; otherwise it cancels the delegate first and then the coroutine.
 */
package channel.internal;

import callbacks.SendCallback;
import context.ExecutionContext;
import context.Resumable;
import coroutines.BaseCoroutine;
import coroutines.CancelledJobException;
import coroutines.CoroutineExceptions;
import coroutines.FailedState;
import coroutines.IncompleteState;
import handlers.CloseHandler;
import messages.Message;

import java.util.concurrent.CancellationException;

public final class DelegatingChannel extends BaseCoroutine implements ChannelApi, DuplexChannel {
    public final DuplexChannel delegate;

    public DelegatingChannel(ExecutionContext context, SegmentedChannel delegate) {
        super(context, true);
        this.delegate = delegate;
    }

    @Override
    public final void onCancellation(Throwable th, boolean killing) {
        if (this.delegate.close(th)) {
            return;
        }
        if (killing) {
            return;
        } else {
            CoroutineExceptions.handle(this.context, th);
        }
    }

    @Override
    public final void resumeWith(Object value) {
        this.delegate.close(null);
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        Object state = getState();
        if (!(state instanceof FailedState) && (!(state instanceof IncompleteState) || !((IncompleteState) state).isCancelling())) {
            CancellationException cause = cancellationException;
            // A null argument is replaced with a CancelledJobException that names this job as its
            // source.
            if (cancellationException == null) {
                cause = new CancelledJobException(cancellationMessage(), null, this);
            }
            cancelImpl(cause);
        }
    }

    @Override
    public final Object selectSend(Message select, SendCallback block) {
        return this.delegate.selectSend(select, block);
    }

    @Override
    public final boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }

    @Override
    public final void invokeOnClose(CloseHandler handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public final Object receive(Resumable continuation) {
        return this.delegate.receive(continuation);
    }

    @Override
    public final ElementIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public final Object poll() {
        return this.delegate.poll();
    }

    @Override
    public final boolean close(Throwable cause) {
        return this.delegate.close(cause);
    }

    @Override
    public final Object offer(Object obj) {
        return this.delegate.offer(obj);
    }

    @Override
    public final void cancelImpl(CancellationException cancellationException) {
        this.delegate.cancel(cancellationException);
        cancelCoroutine(cancellationException);
    }
}
