/*
 * Clears the activity's alerteHorsLigne flag when its dialog is cancelled, so the offline-consent
 * question can be shown again on a later listing.
 */
package app.download;

import cloud.ralvotec.android.MainActivity;

import android.content.DialogInterface;

public final class OfflineCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public OfflineCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogue) {
        activity.alerteHorsLigne = false;
    }
}
