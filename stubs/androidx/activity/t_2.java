// Stand-in for AndroidX Activity's EdgeToEdge window set-up before API 30 (not served here).
package androidx.activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import core.InsetsControllerImpl20;
import core.WindowInsetsControllerCompat;

public class t_2 {
    /** Draws behind the system bars, with the styles' scrims and matching bar icons. */
    public void a(J_2 statusBarStyle, J_2 navigationBarStyle, Window window, View view,
                  boolean statusBarDark, boolean navigationBarDark) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        bars(statusBarStyle, navigationBarStyle, window, statusBarDark, navigationBarDark,
                new InsetsControllerImpl20(window));
    }

    final void bars(J_2 statusBarStyle, J_2 navigationBarStyle, Window window,
                    boolean statusBarDark, boolean navigationBarDark, WindowInsetsControllerCompat controller) {
        window.setStatusBarColor(statusBarStyle.scrim(statusBarDark));
        // Below API 26 AndroidX always uses the dark scrim here; this picks by mode at every
        // level.
        window.setNavigationBarColor(navigationBarStyle.scrim(navigationBarDark));
        controller.setAppearanceLightStatusBars(!statusBarDark);
        controller.setAppearanceLightNavigationBars(!navigationBarDark);
    }

    /** Lets the content reach into the display cut-out. */
    public void b(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }
}
