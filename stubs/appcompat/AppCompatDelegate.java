// Stand-in for AndroidX AppCompat's AppCompatDelegate (not served here).
package appcompat;

public abstract class AppCompatDelegate {
}
