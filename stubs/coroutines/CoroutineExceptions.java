// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package coroutines;

import context.ExecutionContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/** Reports an uncaught coroutine failure: kotlinx-coroutines' own handler does the work. */
public final class CoroutineExceptions {
    private CoroutineExceptions() {
    }

    public static void handle(ExecutionContext context, Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
    }
}
