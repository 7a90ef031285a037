// Stand-in for AndroidX WorkManager's CoroutineWorker (not served here): doWork is the worker's
// suspend body; its Result tells success or failure.
package androidx.work;

import android.content.Context;

import kotlin.coroutines.Continuation;

public abstract class CoroutineWorker {
    public final Context context;

    protected CoroutineWorker(Context context) {
        this.context = context;
    }

    public abstract Object doWork(Continuation continuation);

    /**
     * Has no retry(), which WorkManager's Result offers.
     */
    public static final class Result {
        public final boolean success;

        private Result(boolean success) {
            this.success = success;
        }

        public static Result success() {
            return new Result(true);
        }

        public static Result failure() {
            return new Result(false);
        }
    }
}
