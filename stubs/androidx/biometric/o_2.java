// Stand-in for AndroidX Biometric's BiometricManager injector (not served here).
package androidx.biometric;

import android.content.Context;

public final class o_2 {
    public final Context context;

    public o_2(Context context, int kind) {
        this.context = context;
    }
}
