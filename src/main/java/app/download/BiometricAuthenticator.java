/*
 * Shows a device authentication prompt for the activity and reports back through callbacks.
 * authenticate asks cipherProvider for a Cipher, builds the prompt info from two string resources
 * plus the authenticator mask fixed in the constructor, and starts the prompt on the main executor
 * with a BiometricCallback bound to this object. That callback sets authenticated, passes any
 * returned Cipher to cipherHandler and then calls onFinished.
 */
package app.download;

import android.hardware.biometrics.BiometricManager.Authenticators;
import android.os.Build;

import androidx.biometric.q_2;
import androidx.biometric.r_2;

import appcompat.AppCompatActivity;

import cloud.ralvotec.android.R;

import content.ContextCompat;

import javax.crypto.Cipher;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BiometricAuthenticator {
    public final AppCompatActivity activity;
    public final Function0 onFinished;

    public final Function1 cipherHandler;
    public final Function0 onCancel;
    public final int authenticators;
    /**
     * Set to true by BiometricCallback once a result arrives; nothing shown here resets it.
     */
    public boolean authenticated;
    public long startedAt;

    public BiometricAuthenticator(AppCompatActivity activite, LockAction onFinished, LockAction cipherProvider, CipherCallback cipherHandler, LockAction onCancel) {
        super();
        Intrinsics.checkNotNullParameter(activite, "activite");
        this.activity = activite;
        this.onFinished = onFinished;
        this.cipherProvider =cipherProvider;
        this.cipherHandler = cipherHandler;
        this.onCancel = onCancel;
        // device credential together with strong biometrics from API 30, weak biometrics before
        this.authenticators = Build.VERSION.SDK_INT >= 30
            ? Authenticators.DEVICE_CREDENTIAL | Authenticators.BIOMETRIC_STRONG
            : Authenticators.DEVICE_CREDENTIAL | Authenticators.BIOMETRIC_WEAK;
    }

public final Function0 cipherProvider;

    public final void authenticate() {
        Cipher cipher = null;
        // Any exception from the provider leaves cipher null, which sends the prompt down the
        // branch below that has no cipher.
        try {
            cipher = (Cipher)this.cipherProvider.invoke();
        }
        catch(Exception ignored) {
        }

        q_2 builder = new q_2();
        builder.a = this.activity.getString(R.string.biometric_unlock_title);
        builder.b = this.activity.getString(R.string.biometric_unlock_hint);
        builder.c = this.authenticators;
        q_2 promptInfo = builder.a();
        r_2 prompt = new r_2(this.activity, ContextCompat.getMainExecutor(this.activity), new BiometricCallback(this));
        // With a cipher, the cipher is wrapped and passed along with the prompt info so the result
        // can carry it back to cipherHandler; otherwise the prompt is started without one.
        if(cipher != null) {
            prompt.a(promptInfo, new m0.i(cipher));
            return;
        }

        prompt.c(promptInfo, null);
    }

}
