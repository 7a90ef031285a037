// Stand-in for AndroidX Core's WindowInsetsControllerCompat before API 30 (not served here).
package core;

import android.view.View;
import android.view.Window;

public final class InsetsControllerImpl20 extends WindowInsetsControllerCompat {
    private final Window window;

    public InsetsControllerImpl20(Window window) {
        this.window = window;
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    /**
     * AndroidX sets these only from API 23 (status) and 26 (navigation).
     */
    private void flag(int flag, boolean set) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(set ? flags | flag : flags & ~flag);
    }
}
