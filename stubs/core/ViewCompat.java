// Stand-in for AndroidX Core's ViewCompat (not served here): only its static view map a.
package core;

import java.util.WeakHashMap;

public final class ViewCompat {
    public static final WeakHashMap a = new WeakHashMap();
}
