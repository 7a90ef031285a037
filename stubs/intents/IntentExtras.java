// Stand-in for AndroidX Core's IntentCompat (not served here): the typed stream extras of API 33.
package intents;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public final class IntentExtras {
    public static List<Uri> getStreamUris(Intent intent) {
        // API 33 only, unlike IntentCompat.
        return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
    }

    public static Uri getStreamUri(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
