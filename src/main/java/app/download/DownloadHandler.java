/*
 * Receives the web view's download requests and routes them by scheme. A blob: address is answered
 * by injecting a page script that installs theme, device-token, logout and file-capture hooks, all
 * reporting back over the ralvotecAndroid channel. Any other address is classified by
 * DownloadResolver against the home address. It is queued under a guessed and sanitized file name
 * when the result is an internal target or a file download.
 */
package app.download;

import cloud.ralvotec.android.MainActivity;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Downloads started in the web view: blob: addresses are left to the page,
 * the others go to the app's own download queue.
 */
public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The injected script does nothing unless the page exposes ralvotecAndroid and has not run it
     * before. Its createObjectURL wrapper remembers every Blob by its address, and revokeObjectURL
     * forgets it. A click on an anchor with a download attribute whose href is a remembered Blob
     * is intercepted: a Blob above 52428800 bytes posts only an erreur message, while a smaller
     * one is read as a data URL. The base64 part after the comma is then posted with its name
     * (default piece-jointe) and type. Other clicks keep the original behaviour.
     */
    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                      final String mimetype, final long contentLength) {
        // The hook script is injected on every blob: download; the __ralvotecAndroid flag makes
        // the repeats do nothing.
        if (url.startsWith("blob:")) {
            // blob: addresses can't be fetched from here: the page gets hooks
            // that post the file itself back to the app.
            activity.webView.evaluateJavascript("""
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

        } else {
            // Results other than InternalTarget or FileDownload are dropped with no feedback.
            final DownloadResolver resolver = DownloadTarget.RESOLVER;
            final String homeUrl = activity.homeUrl;
            if (DownloadResolver.resolve(resolver, url, homeUrl) instanceof InternalTarget
                || DownloadResolver.resolve(resolver, url, homeUrl) instanceof FileDownload) {
                // We put it in the download queue.
                var nom = URLUtil.guessFileName(url, contentDisposition, mimetype);
                // guessFileName works from the Content-Disposition header, the URL and the MIME
                // type; the result is sanitized before it reaches the queue.
                activity.downloads.enqueue(url, DownloadResolver.sanitizeFileName(nom));
            }
        }
    }
}
