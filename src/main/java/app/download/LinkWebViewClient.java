/*
 * Routes WebView navigation and page events back into MainActivity. Each URL is classified by
 * DownloadResolver.resolve against the activity's homeUrl, and the resulting DownloadTarget
 * decides whether the main web view loads it or MainActivity.handleTarget takes it. After a page
 * finishes loading, the id 1 client may ask a local root page to register for notifications,
 * checks once for a landing page, flushes pending shares and, without document-start script
 * support, injects the bridge script. Main-frame load errors and TLS errors switch the activity to
 * its offline panel.
 */
package app.download;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cloud.ralvotec.android.MainActivity;
import cloud.ralvotec.android.R;

import kotlin.jvm.internal.Intrinsics;

import java.net.URI;

/**
 * The id picks the behaviour. For navigation, id 0 routes the first URL and then destroys its own
 * WebView, while other ids route through handleTarget. For page load, errors and TLS failures,
 * only id 1 adds behaviour; other ids fall back to the default WebViewClient.
 */
public final class LinkWebViewClient extends WebViewClient {
    /**
     * Set once in the constructor, so an instance keeps the same behaviour for its whole life.
     */
    public final int id;
    public final MainActivity activity;

    public LinkWebViewClient(MainActivity mainActivity, int i) {
        this.id = i;
        this.activity = mainActivity;
    }

    /**
     * With id 0 this WebView never loads anything itself. Local targets go to the main webView,
     * and others go to handleTarget. Then v is destroyed and true is returned, so the request
     * is always taken over.
     */
    public final boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
        switch (this.id) {
            case 0:
                Intrinsics.checkNotNullParameter(v, "v");
                Intrinsics.checkNotNullParameter(request, "request");
                String url = request.getUrl().toString();
                Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                DownloadResolver resolver = DownloadTarget.RESOLVER;
                MainActivity mainActivity = this.activity;
                DownloadTarget target = DownloadResolver.resolve(resolver, url, mainActivity.homeUrl);
                if (target.equals(InternalTarget.INSTANCE)) {
                    WebView webView = mainActivity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    // The navigation continues in the activity's main web view rather than in v,
                    // which is about to be destroyed.
                    webView.loadUrl(url);
                } else {
                    // handleTarget's boolean answer is dropped here; the method returns true
                    // either way.
                    MainActivity.handleTarget(mainActivity, target, url);
                }
                // v is destroyed before returning, so the WebView passed in is finished after its
                // first navigation and must not be used again.
                v.destroy();
                return true;
            default:
                Intrinsics.checkNotNullParameter(v, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                String url2 = request.getUrl().toString();
                Intrinsics.checkNotNullExpressionValue(url2, "toString(...)");
                DownloadResolver resolver2 = DownloadTarget.RESOLVER;
                MainActivity mainActivity2 = this.activity;
                // Other ids return handleTarget's answer, which decides whether this WebView
                // goes on with the navigation.
                return MainActivity.handleTarget(mainActivity2, DownloadResolver.resolve(resolver2, url2, mainActivity2.homeUrl), url2);
        }
    }

    public void onPageFinished(WebView view, String url) {
        try {
            switch (this.id) {
                case 1:
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(url, "url");
                    MainActivity mainActivity = this.activity;
                    Intrinsics.checkNotNullParameter(mainActivity, "contexte");
                    // Mode 0 is MODE_PRIVATE. A null token means none has been stored in
                    // "nouveautes", and only then is registration requested.
                    String jeton = mainActivity.getSharedPreferences("nouveautes", 0).getString("jeton", null);
                    DownloadResolver resolver = DownloadTarget.RESOLVER;
                    String str = mainActivity.homeUrl;
                    InternalTarget target = InternalTarget.INSTANCE;
                    // Registration runs only for local pages at the site root: a URL with a
                    // trailing slash after the host gives path "/", one with no path at all gives
                    // an empty string, and both call the register function, while a path such as
                    // "/x" calls nothing.
                    if (jeton == null && DownloadResolver.resolve(resolver, url, str).equals(target)) {
                        // new URI throws URISyntaxException on a malformed url, which then escapes
                        // onPageFinished through sneakyThrow.
                        String path = new URI(url).getPath();
                        if (Intrinsics.areEqual(path, "/")) {
                            // The && guard makes the script evaluate to false, not throw, on a
                            // page where __ralvotecEnregistrer has not been defined.
                            view.evaluateJavascript("window.__ralvotecEnregistrer && window.__ralvotecEnregistrer()", null);
                        } else {
                            Intrinsics.checkNotNull(path);
                            if (path.length() == 0) {
                                view.evaluateJavascript("window.__ralvotecEnregistrer && window.__ralvotecEnregistrer()", null);
                            }
                        }
                    }
                    // enabled is cleared before the script runs, so the landing-page check happens
                    // once until something sets the flag again, with its result handed to
                    // ScriptResultCallback.
                    if (mainActivity.enabled) {
                        mainActivity.enabled = false;
                        view.evaluateJavascript("document.body.classList.contains('landing-page')", new ScriptResultCallback(view, mainActivity));
                    }
                    // sharePending runs on every page finish of the id 1 client, local or not.
                    mainActivity.sharePending();
                    // When DOCUMENT_START_SCRIPT is not supported, the bridge script is injected
                    // after each local page load. Its __ralvotecAndroid guard stops a repeat
                    // injection from wrapping createObjectURL and click a second time. The size
                    // limit 52428800 is 50 × 1024 × 1024 bytes, 50 MiB. Larger blobs are refused
                    // before FileReader has to read them into memory.
                    if (!m0.f_2.s("DOCUMENT_START_SCRIPT") && DownloadResolver.resolve(resolver, url, str).equals(target)) {
                        // The script reports the data-theme attribute, defaulting to light, on
                        // DOMContentLoaded and on each change; defines __ralvotecEnregistrer to
                        // POST to /api/appareils with the page's session-csrf meta token and
                        // forward any returned jeton; reports clicks inside #header-logout; and
                        // sends blob downloads as base64 with name, MIME type and data, naming a
                        // file without a download name piece-jointe. It does nothing if
                        // ralvotecAndroid is absent.
                        view.evaluateJavascript("""
                        (() => {
                          if (window.__ralvotecAndroid || !window.ralvotecAndroid) return;
                          window.__ralvotecAndroid = true;
                          // Le thème de la page (clair ou sombre, choisi par son bouton) :
                          // la barre d'état du téléphone le suit.
                          const theme = () => ralvotecAndroid.postMessage(JSON.stringify({
                            theme: document.documentElement.dataset.theme || "light" }));
                          new MutationObserver(theme).observe(document.documentElement,
                            { attributes: true, attributeFilter: ["data-theme"] });
                          document.addEventListener("DOMContentLoaded", theme);
                          // Notifications : un jeton d'appareil, demandé en session (voir
                          // Nouveautes.kt). Appelé par l'application, jamais par la page.
                          window.__ralvotecEnregistrer = () => {
                            const csrf = document.querySelector('meta[name="session-csrf"]')?.content;
                            if (!csrf) return;
                            fetch("/api/appareils", { method: "POST",
                              headers: { "X-RalvoTec-Request": "1", "X-CSRF-Token": csrf } })
                              .then((r) => r.ok ? r.json() : null)
                              .then((d) => d && d.jeton && ralvotecAndroid.postMessage(JSON.stringify({ jeton: d.jeton })));
                          };
                          // Se déconnecter dans l'application, c'est aussi couper ses notifications.
                          document.addEventListener("click", (e) => {
                            if (e.target.closest && e.target.closest("#header-logout"))
                              ralvotecAndroid.postMessage(JSON.stringify({ deconnexion: true }));
                          }, true);
                          // La CSP de la page (connect-src 'self') interdit de relire une
                          // adresse blob: par fetch : on retient donc le fichier au moment
                          // où la page lui crée son adresse, et on le lit directement.
                          const fichiers = new Map();
                          const creer = URL.createObjectURL, revoquer = URL.revokeObjectURL;
                          URL.createObjectURL = function (objet) {
                            const adresse = creer.call(URL, objet);
                            if (objet instanceof Blob) fichiers.set(adresse, objet);
                            return adresse;
                          };
                          URL.revokeObjectURL = function (adresse) {
                            fichiers.delete(adresse);
                            return revoquer.call(URL, adresse);
                          };
                          const clic = HTMLAnchorElement.prototype.click;
                          HTMLAnchorElement.prototype.click = function () {
                            const blob = fichiers.get(this.href);
                            if (!(blob && this.hasAttribute("download"))) return clic.call(this);
                            if (blob.size > 52428800) { ralvotecAndroid.postMessage(JSON.stringify({ erreur: "trop gros" })); return; }
                            const nom = this.download || "piece-jointe";
                            const lecteur = new FileReader();
                            lecteur.onload = () => ralvotecAndroid.postMessage(JSON.stringify({
                              nom, type: blob.type, donnees: String(lecteur.result).split(",")[1] || "" }));
                            lecteur.readAsDataURL(blob);
                          };
                        })();""", null);
                    }
                    break;
                default:
                    // Ids other than 1 keep WebViewClient's default handling, so only an id 1
                    // client runs registration, the landing check, sharePending and injection.
                    super.onPageFinished(view, url);
                    break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (this.id) {
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                Intrinsics.checkNotNullParameter(error, "error");
                // Only main-frame failures show the offline panel; a failed subresource such as an
                // image leaves the page as it is.
                if (request.isForMainFrame()) {
                    MainActivity.showOfflinePanel(this.activity);
                    break;
                }
                break;
            default:
                super.onReceivedError(view, request, error);
                break;
        }
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.id) {
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(handler, "handler");
                Intrinsics.checkNotNullParameter(error, "error");
                // cancel() refuses the connection, so a page with a certificate error never loads,
                // and the panel's message is replaced by error_tls.
                handler.cancel();
                MainActivity mainActivity = this.activity;
                MainActivity.showOfflinePanel(mainActivity);
                ((TextView) mainActivity.findViewById(R.id.offline_message)).setText(R.string.error_tls);
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                break;
        }
    }

    // Rethrows checked exceptions (such as URISyntaxException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
