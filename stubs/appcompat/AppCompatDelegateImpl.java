// Stand-in for AndroidX AppCompat's AppCompatDelegateImpl (not served here): the local night mode.
package appcompat;

import android.app.Activity;

public final class AppCompatDelegateImpl extends AppCompatDelegate {
    /** Local night mode: -100 unspecified, -1 follow the system, 1 day, 2 night. */
    public int S = -100;
    /** True once the activity is created: a new night mode then needs k() to apply. */
    public boolean O;
    private final Activity activity;

    AppCompatDelegateImpl(Activity activity) {
        this.activity = activity;
    }

    /** Applies a changed night mode to a created activity by recreating it. */
    public final boolean k(boolean allowRecreation, boolean isLocalChange) {
        if (O && allowRecreation) {
            activity.recreate();
            return true;
        }
        return false;
    }
}
