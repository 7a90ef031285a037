// Stand-in for AndroidX WorkManager's PeriodicWorkRequest (not served here).
package d0;

public final class z_2 {
    public final m0.o_2 workSpec;

    public z_2(m0.o_2 workSpec) {
        this.workSpec = workSpec;
    }
}
