// Stand-in for an AndroidX WorkManager constraint-tracking internal (not served here): only the members this project's files call.
package j0;

/** A listener of a constraint tracker; DeferredRefusalAction only needs the type. */
public interface b_2 {
}
