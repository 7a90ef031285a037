// Stand-in for AndroidX Biometric's BiometricManager (not served here): answered by the
// platform's BiometricManager (0 when the authenticators can be used).
package m0;

import android.hardware.biometrics.BiometricManager;

public final class m_2 {
    public final androidx.biometric.o_2 injector;

    public m_2(androidx.biometric.o_2 injector) {
        this.injector = injector;
    }

    public final int b(int authenticators) {
        return injector.context.getSystemService(BiometricManager.class).canAuthenticate(authenticators);
    }
}
