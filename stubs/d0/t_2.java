// Stand-in for AndroidX WorkManager's PeriodicWorkRequest.Builder (not served here).
package d0;

public final class t_2 extends Q.p_2 {
    public t_2(Class workerClass, int kind) {
        super(new m0.o_2(workerClass));
    }

    @Override
    public final Object b() {
        return new z_2((m0.o_2) b);
    }
}
