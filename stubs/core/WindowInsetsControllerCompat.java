// Stand-in for AndroidX Core's WindowInsetsControllerCompat (not served here): the bars' icon
// appearance.
package core;

public abstract class WindowInsetsControllerCompat {
    public abstract void setAppearanceLightStatusBars(boolean light);

    public abstract void setAppearanceLightNavigationBars(boolean light);
}
