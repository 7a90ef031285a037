// Stand-in for AndroidX's ActivityResultCallback (not served here).
package d;

public interface b_2 {
    void b(Object result);
}
