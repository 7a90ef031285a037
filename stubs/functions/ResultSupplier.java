// Stand-in for a kotlinx.coroutines / WorkManager function type (not served here): only the members this project's files call.
package functions;

/** A function with no argument that gives a result. */
public interface ResultSupplier {
    Object get();
}
