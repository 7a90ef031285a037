/*
 * Click handler for the offline screen's two actions, with the kind choosing the action. Kind 0
 * opens a confirmation dialog whose confirm button declines consent through
 * ConsentDeclineListener, which deletes the stored file and closes the screen. Any other kind
 * returns from a message's detail view to the list.
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import cloud.ralvotec.android.HorsLigneActivity;
import cloud.ralvotec.android.R;

public final class OfflineActionListener implements View.OnClickListener {
    public final int kind;
    public final HorsLigneActivity activity;

    public OfflineActionListener(HorsLigneActivity horsLigneActivity, int kind) {
        this.kind = kind;
        this.activity = horsLigneActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HorsLigneActivity horsLigneActivity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(horsLigneActivity, "this$0");
                R0.d_2 dialogBuilder = new R0.d_2(horsLigneActivity);
                h.c_2 params = (h.c_2) dialogBuilder.d;
                // The dialog's confirm label is wired to ConsentDeclineListener kind 0, and the
                // system cancel label has no listener, so cancelling changes no stored data.
                params.f = params.a.getText(R.string.oublier_question);
                ConsentDeclineListener declineListener = new ConsentDeclineListener(horsLigneActivity, 0);
                params.g = params.a.getText(R.string.oublier_confirmer);
                params.h = declineListener;
                params.i = params.a.getText(android.R.string.cancel);
                params.j = null;
                dialogBuilder.b().show();
                break;
            default:
                Intrinsics.checkNotNullParameter(horsLigneActivity, "this$0");
                // Clearing summary before refreshList makes the rebuilt screen show the list
                // rather than the message that was open.
                horsLigneActivity.summary = null;
                horsLigneActivity.refreshList();
                break;
        }
    }
}
