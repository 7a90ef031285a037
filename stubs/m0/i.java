// Stand-in for AndroidX Biometric's CryptoObject (not served here): b the cipher.
package m0;

import javax.crypto.Cipher;

public final class i {
    public final Object b;

    public i(Cipher cipher) {
        this.b = cipher;
    }
}
