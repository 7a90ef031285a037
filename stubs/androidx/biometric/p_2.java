// Stand-in for AndroidX Biometric's AuthenticationResult (not served here): a the crypto object.
package androidx.biometric;

public final class p_2 {
    public final m0.i a;

    public p_2(m0.i cryptoObject) {
        this.a = cryptoObject;
    }
}
