// Stand-in for AndroidX Activity's OnBackPressedDispatcher (not served here): the newest enabled
// callback receives the back press; an owner's callbacks go when it is destroyed.
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class G_2 {
    private final List<Object[]> callbacks = new ArrayList<>();

    public final void addCallback(Object owner, OnBackPressedCallback callback) {
        // Adds even for an owner already destroyed; AndroidX ignores such a callback.
        callbacks.add(new Object[]{owner, callback});
    }

    public final void removeOwner(Object owner) {
        callbacks.removeIf(entry -> entry[0] == owner);
    }

    /** @return false when no callback took the back press */
    public final boolean onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = (OnBackPressedCallback) callbacks.get(i)[1];
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
