// Stand-in for kotlinx-coroutines-android's HandlerContext (not served here): only the members this project's files call.
package app.handler;

import android.os.Handler;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** A coroutine dispatcher that runs its blocks on a Handler's thread. */
public final class AsyncHandlerDispatcher extends CoroutineDispatcher {
    private final Handler handler;

    public AsyncHandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // Ignores a failed post; kotlinx cancels the job then.
        handler.post(block);
    }
}
