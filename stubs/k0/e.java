// Stand-in for an AndroidX WorkManager constraint-tracking internal (not served here): only the members this project's files call.
package k0;

import java.util.LinkedHashSet;
import java.util.Set;

/** A constraint tracker: c is its lock, d its listeners, d() stops tracking (the concrete tracker says how). */
public abstract class e {
    public final Object c = new Object();
    public final Set<j0.b_2> d = new LinkedHashSet<>();

    public abstract void d();
}
