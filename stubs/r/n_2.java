// Stand-in for AndroidX Core's side-channel notify task (not served here).
package r;

import android.app.Notification;

public final class n_2 {
    public final String packageName;
    public final Notification notification;

    public n_2(String packageName, Notification notification) {
        this.packageName = packageName;
        this.notification = notification;
    }
}
