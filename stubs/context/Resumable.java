// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package context;

/** A continuation: what to do with the result once a suspended call has it. */
public interface Resumable {
    void resumeWith(Object result);
}
