// Stand-in for AndroidX WorkManager's Logger (not served here): g writes a warning.
package d0;

import android.util.Log;

public final class r_2 {
    private static final r_2 INSTANCE = new r_2();

    public static r_2 d() {
        return INSTANCE;
    }

    public final void g(String tag, String message) {
        Log.w(tag, message);
    }
}
