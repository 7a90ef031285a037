// Stand-in for AndroidX WorkManager (not served here), in process: it keeps the unique periodic
// work by name; the device's scheduler is not here, so run() is how the start command or a test
// runs a worker now.
package e0;

import android.content.Context;

import androidx.work.CoroutineWorker;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class s_2 {
    private static s_2 instance;
    public final Context context;
    public final Map<String, d0.z_2> unique = new LinkedHashMap<>();
    /** Task executor: f runs a task. */
    public final Executor d = new Executor();

    private s_2(Context context) {
        this.context = context;
    }

    public static synchronized s_2 G(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new s_2(application);
        }
        return instance;
    }

    /** Runs the worker of the unique work `name` once and waits for its result. */
    public final CoroutineWorker.Result run(String name) throws Exception {
        d0.z_2 request = unique.get(name);
        CoroutineWorker worker = (CoroutineWorker) request.workSpec.workerClass
                .getConstructor(Context.class).newInstance(context);
        try {
            return (CoroutineWorker.Result) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> worker.doWork(continuation));
        } catch (Exception e) {
            return CoroutineWorker.Result.failure();
        }
    }

    public static final class Executor {
        public final void f(Runnable task) {
            // Runs the task at once on the caller's thread, where WorkManager runs it on a
            // background thread.
            task.run();
        }
    }
}
