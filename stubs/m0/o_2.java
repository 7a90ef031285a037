// Stand-in for AndroidX WorkManager's WorkSpec (not served here): h interval, i_2 flex (ms),
// j constraints; x the log tag.
package m0;

public final class o_2 {
    public static final String x = "WorkSpec";
    public final Class workerClass;
    public long h;
    public long i_2;
    public d0.d_2 j;

    public o_2(Class workerClass) {
        this.workerClass = workerClass;
    }
}
