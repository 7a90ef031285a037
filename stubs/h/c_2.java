// Stand-in for AndroidX AppCompat's AlertController.AlertParams (not served here).
package h;

import android.content.Context;
import android.content.DialogInterface;

public final class c_2 {
    public final Context a;
    public CharSequence d;
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence i;
    public DialogInterface.OnClickListener j;
    public DialogInterface.OnCancelListener k;

    public c_2(Context context) {
        this.a = context;
    }
}
