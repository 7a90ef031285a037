// Stand-in for AndroidX Activity's ComponentActivity internals (not served here): its lifecycle
// registry a_3, which keeps the observers added to it.
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public class o_2 {
    public final Registry a_3 = new Registry();

    public static final class Registry {
        public final List<Object> observers = new ArrayList<>();

        public final void a(Object observer) {
            // Only keeps it; AndroidX LifecycleRegistry also brings a new observer up to the
            // current state.
            observers.add(observer);
        }
    }
}
