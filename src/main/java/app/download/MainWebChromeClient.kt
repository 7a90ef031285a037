/*
 * Serves the WebView's requests for new windows and file pickers through the owning MainActivity.
 * Each new window gets a fresh WebView with a LinkWebViewClient, and the file-picker callback
 * waits in activity.fileCallback until the pickLauncher result delivers it.
 */
package app.download

import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import cloud.ralvotec.android.MainActivity

class MainWebChromeClient(private val activity: MainActivity) : WebChromeClient() {

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultat: Message): Boolean {
        val popup = WebView(activity).apply {
            webViewClient = LinkWebViewClient(activity, 0)
        }
        (resultat.obj as WebView.WebViewTransport).webView = popup
        // The popup must be set on the transport before the message is sent, because sending it is
        // what lets the opener attach the new window.
        resultat.sendToTarget()
        return true
    }

    // Sélecteur de fichiers : on répond null à l'appel précédent encore en attente,
    // on garde celui de cet appel, puis on lance l'intent du sélecteur.
    override fun onShowFileChooser(
        view: WebView,
        rappel: ValueCallback<Array<Uri>>,
        parametres: FileChooserParams
    ): Boolean {
        activity.fileCallback?.onReceiveValue(null)
        activity.fileCallback = rappel
        return try {
            activity.pickLauncher.launch(parametres.createIntent())
            true
        } catch (e: ActivityNotFoundException) {
            // With no chooser app, the stored callback is cleared.
            activity.fileCallback = null
            false
        }
    }
}
