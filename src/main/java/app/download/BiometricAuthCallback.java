/*
 * Turns authentication outcomes into two Kotlin callbacks: t takes a Cipher out of its result and
 * passes it to onSuccess, while s, and a t whose result holds no cipher, both call onFailure.
 */
package app.download;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import javax.crypto.Cipher;

public final class BiometricAuthCallback extends a.a_2 {
    public final Function1 onSuccess;
    public final Function0 onFailure;

    public BiometricAuthCallback(Function1 onSuccess, Function0 onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void t(androidx.biometric.p_2 result) {
        Intrinsics.checkNotNullParameter(result, "result");
        Cipher cipher = null;
        m0.i cryptoObject = result.a;
        if (cryptoObject != null) {
            cipher = (Cipher) cryptoObject.b;
        }
        // A result without a cipher counts as a failure, so onSuccess only ever receives a
        // non-null Cipher.
        if (cipher != null) {
            onSuccess.invoke(cipher);
        } else {
            onFailure.invoke();
        }
    }

    @Override
    public final void s(CharSequence texte) {
        Intrinsics.checkNotNullParameter(texte, "texte");
        onFailure.invoke();
    }
}
