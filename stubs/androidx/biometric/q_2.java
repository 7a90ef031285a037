// Stand-in for AndroidX Biometric's PromptInfo.Builder (not served here): a title, b subtitle,
// c allowed authenticators; a() gives the prompt info.
package androidx.biometric;

public final class q_2 {
    public CharSequence a;
    public CharSequence b;
    public int c;

    public final q_2 a() {
        // Checks nothing; AndroidX build() throws when the title is missing.
        return this;
    }
}
