// Stand-in for AndroidX WorkManager's CancelWorkRunnable (not served here): cancels unique work.
package n0;

public final class c_2 implements Runnable {
    public final e0.s_2 workManager;
    public final String name;

    /**
     * allowReschedule is ignored here.
     */
    public c_2(e0.s_2 workManager, String name, boolean allowReschedule) {
        this.workManager = workManager;
        this.name = name;
    }

    @Override
    public final void run() {
        workManager.unique.remove(name);
    }
}
