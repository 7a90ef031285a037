// Stand-in for AndroidX WebKit's WebViewCompat.addWebMessageListener (not served here). There is
// no page renderer here: post() delivers a message the way the injected script's postMessage
// would, from an origin the listener allows.
package b0;

import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class b_2 {
    private static final Map<WebView, Map<String, Object[]>> listeners = new WeakHashMap<>();

    public interface WebMessageListener {
        void a(WebView webView, R0.d_2 message, Uri origin, boolean isMainFrame, c0.h_2 replyProxy);
    }

    public static void a(WebView webView, String name, Set origins, WebMessageListener listener) {
        listeners.computeIfAbsent(webView, w -> new HashMap<>())
                .put(name, new Object[]{origins, listener, new c0.h_2()});
    }

    /** @return the reply proxy, holding what the app posted back; null when nothing listens */
    public static c0.h_2 post(WebView webView, String name, String origin, boolean isMainFrame, String json) {
        Object[] entry = listeners.getOrDefault(webView, new HashMap<>()).get(name);
        // Matches the origin string exactly; WebView's rules also allow "*" and subdomain
        // wildcards.
        if (entry == null || !((Set) entry[0]).contains(origin)) {
            return null;
        }
        c0.h_2 proxy = (c0.h_2) entry[2];
        ((WebMessageListener) entry[1]).a(webView, new R0.d_2(json), Uri.parse(origin), isMainFrame, proxy);
        return proxy;
    }
}
