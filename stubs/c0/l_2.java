// Stand-in for AndroidX WebKit's WebView provider factory (not served here): keeps each WebView's
// document-start scripts with their allowed origins.
package c0;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

public final class l_2 {
    public static final l_2 a = new l_2();
    public static final Map<WebView, List<Script>> scripts = new WeakHashMap<>();

    public final Provider createWebView(WebView webView) {
        return new Provider(webView);
    }

    public static final class Provider {
        private final WebView webView;

        Provider(WebView webView) {
            this.webView = webView;
        }

        public final Object addDocumentStartJavaScript(String script, String[] origins) {
            // Stores the origin rules unchecked; WebView throws on a malformed rule.
            Script added = new Script(webView, script, origins);
            scripts.computeIfAbsent(webView, w -> new ArrayList<>()).add(added);
            return added;
        }
    }

    public static final class Script implements ScriptHandlerBoundaryInterface {
        public final WebView webView;
        public final String script;
        public final String[] origins;

        Script(WebView webView, String script, String[] origins) {
            this.webView = webView;
            this.script = script;
            this.origins = origins;
        }

        @Override
        public void remove() {
            scripts.getOrDefault(webView, new ArrayList<>()).remove(this);
        }
    }
}
