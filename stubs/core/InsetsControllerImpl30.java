// Stand-in for AndroidX Core's WindowInsetsControllerCompat from API 30 (not served here).
package core;

import android.view.Window;
import android.view.WindowInsetsController;

public final class InsetsControllerImpl30 extends WindowInsetsControllerCompat {
    private final Window window;

    public InsetsControllerImpl30(Window window) {
        this.window = window;
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        window.getInsetsController().setSystemBarsAppearance(light ? flag : 0, flag);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        window.getInsetsController().setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
