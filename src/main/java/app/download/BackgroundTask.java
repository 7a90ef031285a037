/*
 * Runs one offline-storage or share step as a Runnable, chosen by an integer mode fixed at
 * construction. Modes 0 and 2 append an account listing to the offline copy through OfflineStore.
 * Mode 1 merges a single message into that copy, under the store's lock and only with consent. Any
 * other mode names the refused share items and hands the share to the activity. Checked exceptions
 * from these steps leave run unchanged through rethrow.
 */
package app.download;

import cloud.ralvotec.android.MainActivity;
import cloud.ralvotec.android.R;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final JSONObject json;
    public final MainActivity activity;

    /**
     * Without a mode the task takes 3, which falls to the default branch: the share hand-over.
     */
    public BackgroundTask(MainActivity activity, JSONObject json) {
        this.mode = 3;
        this.json = json;
        this.activity = activity;
    }

    public BackgroundTask(MainActivity activity, JSONObject json, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0 -> OfflineStore.INSTANCE.appendMessages(activity, json);

                case 1 -> {
                    // One message added to the offline copy.
                    var verrou = OfflineStore.INSTANCE;

                    synchronized (verrou) {
                        // Anything but an explicit TRUE consent (null or false) skips the write
                        // entirely. The lock is held across read, merge and write, so other code
                        // locking the same instance can't interleave with it.
                        if (Boolean.TRUE.equals(OfflineStore.getConsent(activity))) {
                            final var courant = OfflineStore.INSTANCE.readOffline(activity);
                            final var conteneur = courant == null ? new JSONObject() : courant;
                            final var anciens = conteneur.optJSONArray("messages");
                            final var liste = anciens == null ? new JSONArray() : anciens;

                            // The new message goes first. Example: stored ids [5, 3, 7] and a new
                            // message with id 3 give [3, 5, 7]; with 60 stored messages the loop
                            // stops once the array holds 50.
                            final var fusion = new JSONArray().put(json);
                            // At most 50, newest first; an older copy with the same id is dropped.
                            int i = 0;
                            while (i < liste.length() && fusion.length() < 50) {
                                final var ancien = liste.optJSONObject(i);
                                // Non-object entries are skipped. optLong gives 0 for a missing
                                // id, so a new message without an id also drops any stored ones
                                // without an id.
                                if (ancien != null && ancien.optLong("id") != json.optLong("id")) fusion.put(ancien);
                                i++;
                            }

                            conteneur.put("messages", fusion);
                            conteneur.put("maj", System.currentTimeMillis());
                            OfflineStore.writeEncrypted(activity, conteneur);
                        }
                    }
                }
                case 2 -> OfflineStore.INSTANCE.appendMessages(activity, json);

                default -> {
                    // Refused items are named in a toast before the share is handed over.
                    final var refuses = json.optJSONArray("refuses");
                    if (refuses != null && refuses.length() > 0) {
                        // Each entry is read with optString and joined, e.g. ["a.pdf","b.zip"]
                        // becomes "a.pdf, b.zip" in the formatted text.
                        var noms = java.util.stream.IntStream.range(0, refuses.length())
                            .mapToObj(refuses::optString)
                            .collect(java.util.stream.Collectors.joining(", "));
                        Toast.makeText(activity, activity.getString(R.string.partage_refuses, noms), Toast.LENGTH_LONG).show();
                    }
                    // Set before sharePending, which reads the pending share.
                    activity.pendingShare = json;
                    activity.sharePending();
                }
            }
        } catch (final Throwable t) {
            // run cannot declare checked exceptions, so a JSONException from the steps above
            // leaves the thread as it is rather than wrapped.
            throw rethrow(t);
        }
    }

    // Passes checked exceptions on unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast is to an erased type variable, so nothing is checked at runtime and the
        // original throwable is thrown; the RuntimeException return type only lets callers write
        // throw rethrow(t).
        throw (T) thrown;
    }
}
