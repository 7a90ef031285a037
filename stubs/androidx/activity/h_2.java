// Stand-in for an AndroidX Activity internal (not served here): the lifecycle observer that ties
// the back-press dispatcher to its activity.
package androidx.activity;

public final class h_2 {
    public final G_2 dispatcher;
    public final o_2 activity;

    public h_2(G_2 dispatcher, o_2 activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }
}
