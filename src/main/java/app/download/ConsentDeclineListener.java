/*
 * Dialog button handler that withdraws consent to offline storage. It stores "non" under "accord"
 * in the "hors_ligne" preferences, so OfflineStore.getConsent then returns false and
 * appendMessages stops writing. It also deletes the encrypted hors_ligne.bin file.
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;

import cloud.ralvotec.android.HorsLigneActivity;
import cloud.ralvotec.android.MainActivity;

import appcompat.AppCompatActivity;

import java.io.File;

public final class ConsentDeclineListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatActivity owner;

    public ConsentDeclineListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppCompatActivity owner = this.owner;
        // Kind 0 expects a HorsLigneActivity and also finishes it, leaving the offline screen. Any
        // other kind expects a MainActivity and leaves it open. An owner of the wrong type fails
        // the cast with ClassCastException.
        switch (this.kind) {
            case 0:
                HorsLigneActivity horsLigneActivity = (HorsLigneActivity) owner;
                Intrinsics.checkNotNullParameter(horsLigneActivity, "this$0");
                horsLigneActivity.getSharedPreferences("hors_ligne", 0).edit().putString("accord", "non").apply();
                new File(horsLigneActivity.getFilesDir(), "hors_ligne.bin").delete();
                horsLigneActivity.finish();
                break;
            default:
                MainActivity mainActivity = (MainActivity) owner;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.getSharedPreferences("hors_ligne", 0).edit().putString("accord", "non").apply();
                new File(mainActivity.getFilesDir(), "hors_ligne.bin").delete();
                break;
        }
    }
}
