// Stand-in for two minified AndroidX classes that share this name (not served here): the alert
// dialog builder (params d, b() creates the dialog) and the page's web message (c() its text).
package R0;

import android.app.AlertDialog;
import android.content.Context;

public final class d_2 {
    public final h.c_2 d;
    private final String data;

    public d_2(Context context) {
        this.d = new h.c_2(context);
        this.data = null;
    }

    public d_2(String data) {
        this.d = null;
        this.data = data;
    }

    public final AlertDialog b() {
        return new AlertDialog.Builder(d.a)
                .setTitle(d.d)
                .setMessage(d.f)
                .setPositiveButton(d.g, d.h)
                .setNegativeButton(d.i, d.j)
                .setOnCancelListener(d.k)
                .create();
    }

    public final String c() {
        return data;
    }
}
