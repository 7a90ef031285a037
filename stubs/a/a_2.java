// Stand-in for AndroidX Biometric's AuthenticationCallback (not served here): t success, s error.
package a;

public abstract class a_2 {
    public void t(androidx.biometric.p_2 result) {
    }

    public void s(CharSequence text) {
    }
}
