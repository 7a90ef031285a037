// Stand-in for AndroidX Activity's EdgeToEdge default scrims (not served here).
package androidx.activity;

import android.graphics.Color;

public final class q_2 {
    /** Light scrim behind the navigation bar. */
    public static final int a = Color.argb(0xe6, 0xff, 0xff, 0xff);
    /** Dark scrim behind the navigation bar. */
    public static final int b = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
}
