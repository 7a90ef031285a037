// Stand-in for AndroidX WorkManager's WorkContinuationImpl (not served here): D() enqueues the
// unique periodic work; policy 2 keeps work already queued under that name.
package e0;

import java.util.List;

public final class n_2 {
    public final s_2 workManager;
    public final String name;
    public final int policy;
    public final List<d0.z_2> requests;

    public n_2(s_2 workManager, String name, int policy, List requests) {
        this.workManager = workManager;
        this.name = name;
        this.policy = policy;
        this.requests = requests;
    }

    public final void D() {
        workManager.d.f(() -> {
            if (policy != 2 || !workManager.unique.containsKey(name)) {
                workManager.unique.put(name, requests.get(0));
            }
        });
    }
}
