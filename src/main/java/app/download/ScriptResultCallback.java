/*
 * Acts on the result of a page script, but only when that result is the string "true". Built with
 * a WebView, it loads the login page on that view and posts a ClearHistoryAction 1000 ms later.
 * Built with a share, it delivers the share to the page's __ralvotecPartage function.
 */
package app.download;

import cloud.ralvotec.android.MainActivity;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Result of a script run in the page; only "true" counts.
 *  1 : opens the login page.
 *  0 : hands the share to the page, if it is still the pending one.
 */
public final class ScriptResultCallback implements ValueCallback {
    public final int mode;
    public final Object target;
    public final MainActivity activity;

    public ScriptResultCallback(final WebView vue, final MainActivity activity) {
        this.mode = 1;
        this.target = vue;
        this.activity = activity;
    }

    public ScriptResultCallback(final MainActivity activity, final JSONObject partage) {
        this.mode = 0;
        this.activity = activity;
        this.target = partage;
    }

    @Override
    public final void onReceiveValue(final Object value) {
        switch (mode) {
            case 0 -> {
                final JSONObject partage = (JSONObject) target;
                // The identity check skips delivery when the activity's pending share has since
                // been replaced or cleared; clearing it first means a later result can't deliver
                // it twice.
                if (java.util.Objects.equals(value, "true") && activity.pendingShare == partage) {
                    activity.pendingShare = null;
                    activity.webView.evaluateJavascript("window.__ralvotecPartage(" + partage + ")", null);
                }
            }
            default -> {
                final WebView vue = (WebView) target;
                if (java.util.Objects.equals(value, "true")) {
                    vue.loadUrl(activity.homeUrl + "/login");
                    vue.postDelayed(new ClearHistoryAction(vue), 1000L);
                }
            }
        }
    }
}
