// Stand-in for AndroidX Activity's SystemBarStyle dark-mode detector (not served here).
package androidx.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

public final class I_2 {
    /** True when the resources are in night mode. */
    public static final Function1 c = resources -> Boolean.valueOf(
            (((Resources) resources).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES);
}
