// Stand-in for AndroidX Core's WindowInsetsControllerCompat (not served here): the bars' icon
// appearance. Its static until() hands on to kotlin's RangesKt.until.
package shared;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class TextStreams {
    public abstract void setAppearanceLightStatusBars(boolean light);

    public abstract void setAppearanceLightNavigationBars(boolean light);

    public static IntRange until(int from, int to) {
        return RangesKt.until(from, to);
    }
}
