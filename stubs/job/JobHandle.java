// Stand-in for a kotlinx.coroutines job type (not served here): only the members this project's files call.
package job;

/** A job; the job files only need the type. */
public interface JobHandle {
}
