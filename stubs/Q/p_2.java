// Stand-in for AndroidX WorkManager's WorkRequest.Builder (not served here): b the work spec,
// b() the request.
package Q;

public abstract class p_2 {
    public final Object b;

    protected p_2(Object workSpec) {
        this.b = workSpec;
    }

    public abstract Object b();
}
