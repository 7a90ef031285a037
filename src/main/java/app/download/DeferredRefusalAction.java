/*
 * Holds one of three deferred no-argument actions, chosen by id, that run when invoked: ids 0 and
 * 1 add a flag to a JSON reply and post it to the page through MainActivity, and other ids remove
 * a listener from a shared tracker. The receiver and argument are typed Object and cast in each
 * branch, so a caller must pair each id with the matching types or invoke throws
 * ClassCastException.
 */
package app.download;

import cloud.ralvotec.android.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class DeferredRefusalAction extends Lambda implements Function0 {
    public final int id;
    public final Object receiver;
    public final Object argument;

    public DeferredRefusalAction(Object receiver, int id, Object argument) {
        super(0);
        this.id = id;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.id) {
                case 0: {
                    // JSONObject.put changes and returns the same object, so the caller's reply
                    // itself gains "garde": false before it is posted.
                    JSONObject put = ((JSONObject) this.argument).put("garde", false);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    ((MainActivity) this.receiver).postToPage(put);
                    return Unit.INSTANCE;
                }
                case 1: {
                    JSONObject put2 = ((JSONObject) this.argument).put("refuse", true);
                    Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                    ((MainActivity) this.receiver).postToPage(put2);
                    return Unit.INSTANCE;
                }
                default: {
                    k0.e tracker = ((j0.d_2) this.receiver).a;
                    j0.b_2 listener = (j0.b_2) this.argument;
                    Intrinsics.checkNotNullParameter(listener, "listener");
                    // Stops tracking once the last listener is gone.
                    synchronized (tracker.c) {
                        if (tracker.d.remove(listener) && tracker.d.isEmpty()) {
                            tracker.d();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from put, reaches the caller of invoke
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
