// Stand-in for AndroidX Biometric's BiometricPrompt (not served here). There is no sensor here:
// the prompt shown last waits in `pending` until the start command or a test answers it.
package androidx.biometric;

import android.app.Activity;

import java.util.concurrent.Executor;

public final class r_2 {
    public static r_2 pending;
    public final Activity activity;
    public final Executor executor;
    public final a.a_2 callback;
    public q_2 info;
    public m0.i crypto;

    public r_2(Activity activity, Executor executor, a.a_2 callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    /** Shows the prompt bound to a crypto object: success hands it back. */
    public final void a(q_2 info, m0.i crypto) {
        // As the library: no crypto object with weak biometrics, nor with device credential before API 30.
        if (crypto != null && ((info.c & 0xFF) == 0xFF || (info.c & 0x8000) != 0 && android.os.Build.VERSION.SDK_INT < 30)) {
            throw new IllegalArgumentException("Crypto-based authentication is not supported for these authenticators");
        }
        this.info = info;
        this.crypto = crypto;
        pending = this;
    }

    /** Shows the prompt without a crypto object. */
    public final void c(q_2 info, m0.i crypto) {
        a(info, null);
    }

    /** The user authenticated. */
    public final void succeed() {
        pending = null;
        executor.execute(() -> callback.t(new p_2(crypto)));
    }

    /** The prompt was refused or cancelled. */
    public final void error(CharSequence text) {
        pending = null;
        executor.execute(() -> callback.s(text));
    }
}
