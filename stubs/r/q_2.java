// Stand-in for AndroidX Core's side-channel manager (not served here): b_3 its handler; no
// side-channel service exists here, so a task it receives is dropped.
package r;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class q_2 {
    public final Context context;
    public final Handler b_3;

    public q_2(Context context) {
        this.context = context;
        // Runs on the main looper, unlike AndroidX, which gives this handler its own thread.
        this.b_3 = new Handler(Looper.getMainLooper());
    }
}
