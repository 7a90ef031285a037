/*
 * One click listener type serves three buttons of MainActivity, with the id given at construction
 * choosing the action: id 0 hides the offline panel and reloads the web view, id 1 opens
 * HorsLigneActivity, and any other id starts authentication through the activity's lock.
 */
package app.download;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cloud.ralvotec.android.HorsLigneActivity;
import cloud.ralvotec.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    public final int id;
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // Every id other than 0 and 1 falls to the default branch, so an unexpected id still
        // starts authentication rather than doing nothing.
        switch (this.id) {
            case 0: {
                View offlineView = activity.offlineView;
                if (offlineView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hors");
                    throw null;
                }
                // 8 is View.GONE, so the panel is hidden and takes no space while the page
                // reloads.
                offlineView.setVisibility(8);
                WebView webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                webView.reload();
                break;
            }
            case 1:
                activity.startActivity(new Intent(activity, HorsLigneActivity.class));
                break;
            default: {
                BiometricAuthenticator lock = activity.lock;
                if (lock == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("verrou");
                    throw null;
                }
                lock.authenticate();
                break;
            }
        }
    }
}
