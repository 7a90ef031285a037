// Stand-in for AndroidX Activity's EdgeToEdge window set-up from API 30 (not served here).
package androidx.activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import core.InsetsControllerImpl30;

public final class u_2 extends t_2 {
    @Override
    public final void a(J_2 statusBarStyle, J_2 navigationBarStyle, Window window, View view,
                        boolean statusBarDark, boolean navigationBarDark) {
        window.setDecorFitsSystemWindows(false);
        bars(statusBarStyle, navigationBarStyle, window, statusBarDark, navigationBarDark,
                new InsetsControllerImpl30(window));
    }

    @Override
    public final void b(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        window.setAttributes(attributes);
    }
}
