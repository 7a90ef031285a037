/*
 * Records "oui" as the offline consent in the hors_ligne preferences when its dialog button is
 * clicked. It then appends the listing it was built with to the offline copy on a new thread, in
 * mode 2.
 */
package app.download;

import cloud.ralvotec.android.MainActivity;

import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

public final class OfflineConsentListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final JSONObject liste;

    public OfflineConsentListener(MainActivity activity, JSONObject liste) {
        this.activity = activity;
        this.liste = liste;
    }

    @Override
    public final void onClick(final DialogInterface ignoré, final int ignoré2) {
        activity.getSharedPreferences("hors_ligne", Context.MODE_PRIVATE).edit().putString("accord", "oui").apply();
        new Thread(new BackgroundTask(activity, liste, 2)).start();
    }
}
