package app.download;

import cloud.ralvotec.android.MainActivity;

import android.webkit.ValueCallback;

/**
 * Hardware "back" button, first offered to the page.
 *  true  -> the page handled it: nothing left to do
 *  other -> history back, or the app goes to the background
 */
public final class BackNavigationCallback implements ValueCallback {
    public final MainActivity activity;

    public BackNavigationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(final Object value) {
        // Anything other than the string "true", including null when the script fails, falls back
        // to native navigation.
        if (!java.util.Objects.equals(value, "true")) {
            if (activity.webView.canGoBack()) activity.webView.goBack(); else activity.moveTaskToBack(true);
        }
    }
}
