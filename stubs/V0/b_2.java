// Stand-in for AndroidX WebKit's BoundaryInterfaceReflectionUtil (not served here): g casts a
// boundary object to the interface asked for.
package V0;

public final class b_2 {
    public static Object g(Class type, Object handler) {
        return type.cast(handler);
    }
}
