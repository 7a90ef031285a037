package core;

import android.view.View;
import android.view.WindowInsets;

/**
 * ids 1 and 3: pads the view by the system bars' insets, so content stays clear of them (the
 * window is edge to edge). id 2: the notification permission's answer, which needs nothing more.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener, d.b_2 {
    public final int id;

    public InsetsListener(int id) {
        this.id = id;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Any padding the view had before is replaced.
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    @Override
    public final void b(Object resultat) {
    }
}
