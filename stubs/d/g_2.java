// Stand-in for AndroidX's ActivityResultLauncher (not served here): launches the contract's
// request; AppCompatActivity hands the answer to the callback.
package d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.y_2;

public final class g_2 {
    public final Activity activity;
    public final y_2 contract;
    public final b_2 callback;
    public final int requestCode;

    public g_2(Activity activity, y_2 contract, b_2 callback, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public final void launch(Object input) {
        if (contract.a == 3) {
            activity.startActivityForResult((Intent) input, requestCode);
        } else if (activity.checkSelfPermission((String) input) == PackageManager.PERMISSION_GRANTED) {
            callback.b(Boolean.TRUE);
        } else {
            activity.requestPermissions(new String[]{(String) input}, requestCode);
        }
    }
}
