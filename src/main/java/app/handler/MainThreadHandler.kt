/*
 * Exposes Handler.createAsync through reflection so callers get a handler on a given looper that
 * posts asynchronous messages; companion initialization also wraps one for the main looper in a
 * dispatcher.
 */
package app.handler

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainThreadHandler private constructor() {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // Dispatcher du thread principal ; null si sa création échoue.
            val mainDispatcher: AsyncHandlerDispatcher? = runCatching {
                AsyncHandlerDispatcher(createAsyncHandler(Looper.getMainLooper()))
            }.getOrNull()
        }

        // Handler.createAsync est appelé par réflexion.
        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            val factory = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            // The receiver is null because createAsync is static; lookup or invocation failures
            // propagate to the caller.
            return factory.invoke(null, looper) as Handler
        }
    }
}
