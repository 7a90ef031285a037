// Stand-in for AndroidX's activity-result contracts (not served here): a = 3 starts an activity
// for its result, a = 2 requests one permission.
package androidx.fragment.app;

public final class y_2 {
    public final int a;

    public y_2(int kind) {
        this.a = kind;
    }
}
