package app.download;

import android.webkit.WebView;

/**
 * Once the login page has started, the landing page is removed from the WebView's history, so
 * back does not return to it.
 */
public final class ClearHistoryAction implements Runnable {
    public final WebView webView;

    public ClearHistoryAction(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        // Only entries before the current page are removed, and the current page stays.
        this.webView.clearHistory();
    }
}
