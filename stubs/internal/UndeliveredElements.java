// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package internal;

import context.ExecutionContext;
import coroutines.CoroutineExceptions;
import functions.CipherConsumer;

/** Hands an element that was never delivered to the channel's handler for such elements. */
public final class UndeliveredElements {
    private UndeliveredElements() {
    }

    public static void notifyUndelivered(CipherConsumer handler, Object element, ExecutionContext context) {
        try {
            handler.accept(element);
        } catch (Throwable failure) {
            CoroutineExceptions.handle(context,
                    new RuntimeException("Exception in undelivered element handler for " + element, failure));
        }
    }
}
