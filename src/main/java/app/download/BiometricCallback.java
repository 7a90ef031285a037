/*
 * Receives the prompt's result for a BiometricAuthenticator: t marks the owner authenticated,
 * forwards a non-null Cipher from the result's wrapper to cipherHandler, then calls onFinished
 * whether or not a cipher was present.
 */
package app.download;

import androidx.biometric.p_2;

import javax.crypto.Cipher;

import kotlin.jvm.internal.Intrinsics;

public final class BiometricCallback extends a.a_2 {

    public final BiometricAuthenticator owner;

    public BiometricCallback(BiometricAuthenticator receiver) {
        super();
        this.owner = receiver;
    }

    @Override
    public final void t(p_2 result) {
        Intrinsics.checkNotNullParameter(result, "result");
        this.owner.authenticated = true;
        m0.i cryptoObject = result.a;
        if(cryptoObject != null) {
            Cipher cipher = (Cipher)cryptoObject.b;
            if(cipher != null) {
                this.owner.cipherHandler.invoke(cipher);
            }
        }

        this.owner.onFinished.invoke();
    }
}
