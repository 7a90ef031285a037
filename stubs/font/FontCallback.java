// Stand-in for an AndroidX core font callback (not served here): only the members this project's files call.
package font;

import android.graphics.Typeface;

/** Told when a requested font has loaded. */
public interface FontCallback {
    void onFontLoaded(Typeface typeface);
}
