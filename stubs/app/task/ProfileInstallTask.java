// Stand-in for the AndroidX ProfileInstaller's delayed install step (not served here): only the members this project's files call.
package app.task;

import android.content.Context;

/** Writes the app's baseline profile; this app ships none, so running it has nothing to write. */
public final class ProfileInstallTask implements Runnable {
    public ProfileInstallTask(Context context, int kind) {
    }

    @Override
    public void run() {
    }
}
