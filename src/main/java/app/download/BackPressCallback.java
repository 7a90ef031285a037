package app.download;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import appcompat.AppCompatActivity;

import cloud.ralvotec.android.HorsLigneActivity;
import cloud.ralvotec.android.MainActivity;

/**
 * The back key. id 1 (HorsLigneActivity): an open message goes back to the list, the list closes
 * the screen. id 2 (MainActivity): the page is asked first, then BackNavigationCallback decides.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int id;
    public final AppCompatActivity activity;

    public BackPressCallback(AppCompatActivity activity, int id) {
        // Enabled from the start, so this callback takes every back press until it is disabled.
        super(true);
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.id) {
            case 1: {
                HorsLigneActivity horsLigneActivity = (HorsLigneActivity) this.activity;
                // A non-null summary means one message is open, so back shows the list instead of
                // closing the screen.
                if (horsLigneActivity.summary != null) {
                    new OfflineActionListener(horsLigneActivity, 1).onClick(null);
                } else {
                    horsLigneActivity.finish();
                }
                break;
            }
            default: {
                // Every id other than 1 is cast to MainActivity, and any other activity throws
                // ClassCastException.
                MainActivity mainActivity = (MainActivity) this.activity;
                WebView webView = mainActivity.webView;
                // The page answers "true" when it handled the key itself (a dialog closed...).
                webView.evaluateJavascript(
                    "typeof window.__ralvotecRetour === 'function' && window.__ralvotecRetour() === true",
                    new BackNavigationCallback(mainActivity));
                break;
            }
        }
    }
}
