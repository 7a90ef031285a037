// Stand-in for AndroidX Core's ViewCompat insets listener (not served here).
package core;

import android.view.View;

public final class ViewInsetsCompat {
    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
