// Stand-in for AndroidX Core's ContextCompat (not served here): the platform calls it wraps.
package content;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Executor getMainExecutor(Context context) {
        // Needs API 28; AndroidX also works below it.
        return context.getMainExecutor();
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
