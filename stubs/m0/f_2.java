// Stand-in for AndroidX WebKit's WebViewFeature (not served here): the WebView here has the
// three features the app asks for.
package m0;

import java.util.HashSet;
import java.util.Set;

public final class f_2 {
    public static final Set<String> supported = new HashSet<>(
            Set.of("SAFE_BROWSING_ENABLE", "WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT"));

    public static boolean s(String feature) {
        return supported.contains(feature);
    }
}
