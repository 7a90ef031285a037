// Stand-in for an AndroidX WorkManager constraint-tracking internal (not served here): only the members this project's files call.
package j0;

/** A constraint controller; a is its tracker. */
public class d_2 {
    public final k0.e a;

    public d_2(k0.e a) {
        this.a = a;
    }
}
