// Stand-in for AndroidX WebKit's WebViewFeatureInternal (not served here): d web message
// listener, e document-start script; b() says the WebView supports it.
package c0;

public final class k_2 {
    public static final k_2 d = new k_2("WEB_MESSAGE_LISTENER");
    public static final k_2 e = new k_2("DOCUMENT_START_SCRIPT");
    public final String feature;

    private k_2(String feature) {
        this.feature = feature;
    }

    public final boolean b() {
        return m0.f_2.s(feature);
    }
}
