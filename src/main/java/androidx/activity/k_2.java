package androidx.activity;

import android.webkit.WebView;

/**
 * A delayed step on a view. id 7: once the login page has started, the landing page is removed
 * from the WebView's history, so back does not return to it.
 */
public final class k_2 implements Runnable {
    public final int id;
    public final Object target;

    public k_2(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        ((WebView) this.target).clearHistory();
    }
}
