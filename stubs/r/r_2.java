// Stand-in for AndroidX Core's NotificationManagerCompat (not served here): a the platform's
// NotificationManager; e and f the lock and the lazily made side-channel handler.
package r;

import android.app.NotificationManager;
import android.content.Context;

public final class r_2 {
    public static final Object e = new Object();
    public static q_2 f;
    public final NotificationManager a;

    public r_2(Context context) {
        this.a = context.getSystemService(NotificationManager.class);
    }
}
