// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package context;

import kotlin.coroutines.CoroutineContext;

/** The context a coroutine runs in: a kotlin CoroutineContext. */
public interface ExecutionContext extends CoroutineContext {
}
