/*
 * Hosts the web mail client in one WebView and links it to native features: a biometric lock, an
 * encrypted vault, downloads, notifications and share intents. onCreate must run first, because it
 * builds the views, vault, lock and downloader that every other method reads; reading any of them
 * earlier throws UninitializedPropertyAccessException. Addresses from intents and the current page
 * pass through DownloadResolver, and only those that resolve to InternalTarget are loaded. Pages
 * from the home origin talk to the app through two message bridges, and vault reads are answered
 * with JSON sent back through postToPage. onPause records the time, and onResume uses it to relock
 * after five minutes and to show the cover view while the lock is closed.
 */
package cloud.ralvotec.android;

import kotlin.jvm.internal.Intrinsics;

import core.InsetsListener;
import core.ViewInsetsCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.NoWhenBranchMatchedException;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.activity.I_2;
import androidx.activity.J_2;
import androidx.activity.t_2;
import androidx.activity.u_2;
import androidx.biometric.q_2;
import androidx.biometric.r_2;
import androidx.fragment.app.y_2;

import app.download.ActionClickListener;
import app.download.BackPressCallback;
import app.download.LinkWebViewClient;
import app.download.BiometricAuthCallback;
import app.download.BiometricAuthenticator;
import app.download.CipherCallback;
import app.download.DeferredRefusalAction;
import app.download.RefusedTarget;
import app.download.DownloadHandler;
import app.download.DownloadResolver;
import app.download.DownloadTarget;
import app.download.FileDownload;
import app.KeyInvalidatedException;
import app.download.OfflineStore;
import app.download.MainWebChromeClient;
import app.download.InternalTarget;
import app.download.ExternalTarget;
import app.download.ReadMessageAction;
import app.download.ScriptResultCallback;
import app.download.LoginTarget;
import app.download.LockAction;
import app.download.WebBridgeHandler;

import c0.h_2;

import content.ContextCompat;
import c0.k_2;

import d.g_2;

import appcompat.AppCompatActivity;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import javax.crypto.Cipher;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.json.JSONObject;

import storage.Vault;

import app.task.TaskDispatcher;

import tools.Downloader;
import util.KeyStoreHolder;

public final class MainActivity extends AppCompatActivity {

    /**
     * Only origin allowed for both message bridges and the document-start script, and the base
     * against which incoming addresses are resolved; the home page is this value followed by "/".
     */
    public final String homeUrl = "https://messagerie.example";
    /**
     * Assigned in onCreate; every accessor in this class throws
     * UninitializedPropertyAccessException("web") if it is still null.
     */
    public WebView webView;
    /**
     * Cover view that onResume keeps visible while the lock has not been passed and hides once it
     * has.
     */
    public View cacheView;
    /**
     * Offline panel that showOfflinePanel makes visible.
     */
    public View offlineView;
    /**
     * Built in onCreate with the same User-Agent string as the WebView, so download requests
     * identify themselves like page requests.
     */
    public Downloader downloads;
    public ValueCallback fileCallback;
    /**
     * Lock state shared by onPause, onResume and replyRead: its authenticated flag and its
     * startedAt time decide when the prompt appears again.
     */
    public BiometricAuthenticator lock;
    /**
     * Vault backed by a private file. replyRead reads its content, hasVault and changed fields,
     * and ouvrirLeCoffre loads or destroys it.
     */
    public Vault vault;
    /**
     * While this is null, postToPage drops every message without error.
     */
    public h_2 messagePort;
    /**
     * Request id that replyRead keeps while a read has to wait for the lock. It is cleared
     * whenever a reply is sent at once.
     */
    public Integer pendingId;
    /**
     * Share payload waiting for a page that can take it; sharePending leaves it in place when the
     * current page is not internal.
     */
    public JSONObject pendingShare;
    public boolean enabled = true;
    public boolean alerteHorsLigne;

    public final g_2 pickLauncher = q(
        new y_2(3), new WebBridgeHandler(this, 0));

    public final g_2 saveLauncher = q(
        new y_2(2), new InsetsListener(2));

    // Montre l'écran hors ligne ; son bouton n'apparaît que si l'accord
    // a été donné et que la copie locale existe.
    public static final void showOfflinePanel(MainActivity activity) {
        // Reading "hors" before onCreate throws, so this must run after the views are bound.
        View view = activity.offlineView;
        Boolean consent = null;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hors");
            throw null;
        }
        view.setVisibility(0);
        Button offlineButton = activity.findViewById(R.id.copie_hors_ligne);
        // The stored answer maps "oui" to TRUE and "non" to FALSE. Any other value, or no value,
        // leaves consent null, which hides the button just like a refusal.
        String answer = activity.getSharedPreferences("hors_ligne", 0).getString("accord", null);
        if (answer != null) {
            if (answer.equals("oui")) {
                consent = Boolean.TRUE;
            } else if (answer.equals("non")) {
                consent = Boolean.FALSE;
            }
        }
        // Visibility 0 is VISIBLE and 8 is GONE. With consent "oui" but no hors_ligne.bin in the
        // files directory, the button is hidden.
        offlineButton.setVisibility(!Intrinsics.areEqual(consent, Boolean.TRUE)
                || !new File(activity.getFilesDir(), "hors_ligne.bin").exists() ? 8 : 0);
    }

    // Suite donnée à une adresse : false quand la webview la charge elle-même.
    public static final boolean handleTarget(MainActivity activity, DownloadTarget target, String url) {
        boolean handled;
        // InternalTarget is the only target that returns false, which leaves the WebView to load the
        // address itself. Every other known target is handled here and returns true.
        if (target.equals(InternalTarget.INSTANCE)) {
            handled = false;
        } else {
            if (target instanceof FileDownload) {
                Downloader downloader = activity.downloads;
                if (downloader == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("telechargements");
                    throw null;
                }
                // The file name comes from the resolved target, not from the address.
                downloader.enqueue(url, ((FileDownload) target).fileName);
            } else if (target.equals(ExternalTarget.INSTANCE)) {
                try {
                    // The BROWSABLE category limits the chooser to apps that accept links from a
                    // browser. If no app matches, the exception is swallowed and the address is
                    // simply dropped.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url))
                            .addCategory("android.intent.category.BROWSABLE"));
                } catch (ActivityNotFoundException e) {
                    // Aucune application pour ouvrir l'adresse : rien à faire.
                }
            } else if (target.equals(LoginTarget.INSTANCE)) {
                // Shows an OK-only dialog built from the external-login title and message strings.
                // The page is not loaded.
                R0.d_2 builder = new R0.d_2(activity);
                h.c_2 params = (h.c_2) builder.d;
                params.d = params.a.getText(R.string.connexion_externe_titre);
                params.f = params.a.getText(R.string.connexion_externe_message);
                params.g = params.a.getText(android.R.string.ok);
                params.h = null;
                builder.b().show();
            } else if (!target.equals(RefusedTarget.INSTANCE)) {
                // RefusedTarget skips this throw and falls through to handled = true, so a refused
                // address is neither opened nor loaded.
                throw new NoWhenBranchMatchedException();
            }
            handled = true;
        }
        return handled;
    }

    // Ouvre le coffre avec le chiffrement déverrouillé ; s'il échoue, on le referme.
    public static final void ouvrirLeCoffre(MainActivity activity, Cipher cipher) {
        // Any failure while loading with the unlocked cipher, including an unreadable file,
        // destroys the vault, so a later read sees no vault instead of a half-loaded one.
        try {
            Vault vault = activity.vault;
            if (vault == null) {
                Intrinsics.throwUninitializedPropertyAccessException("coffre");
                throw null;
            }
            vault.load(cipher);
        } catch (Exception e) {
            Vault vault2 = activity.vault;
            if (vault2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("coffre");
                throw null;
            }
            vault2.destroy();
        }
    }

    /**
     * Sends a JSON object to the page as a string through the message proxy. It does nothing while
     * no proxy is set, and it throws UnsupportedOperationException when the runtime support check
     * fails.
     */
    public final void postToPage(JSONObject object) {
        h_2 proxy = this.messagePort;
        if (proxy != null) {
            String json = object.toString();
            if (!k_2.d.b()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            proxy.a.postMessage(json);
        }
    }

    /**
     * Runs a biometric prompt bound to the given cipher. onSuccess and onFailure are wrapped in
     * BiometricAuthCallback and called on the main thread's executor, so callers must not block
     * waiting for them.
     */
    public final void authenticateCipher(Cipher cipher, Function1 onSuccess, Function0 onFailure) {
        q_2 builder = new q_2();
        builder.a = getString(R.string.biometric_unlock_title);
        builder.b = getString(R.string.biometric_unlock_hint);
        // These authenticator flags are also what the prompt accepts, so they must match the keys
        // the vault uses. A cipher-bound prompt takes device credential only from API 30.
        builder.c = Build.VERSION.SDK_INT >= 30
            ? Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL
            : Authenticators.BIOMETRIC_STRONG;
        q_2 promptInfo = builder.a();
        new r_2(this, ContextCompat.getMainExecutor(this), new BiometricAuthCallback(onSuccess, onFailure))
            .a(promptInfo, new m0.i(cipher));
    }

    /**
     * Order matters here: window styling runs before super.onCreate, the views are bound before
     * anything reads them, and the vault and lock are created before the bridges that use them are
     * registered.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        // Affichage bord à bord, barres système comprises.
        Function1 darkModeCheck = I_2.c;
        J_2 statusBarStyle = new J_2(0, 0, darkModeCheck);
        int lightColor = androidx.activity.q_2.a;
        int darkColor = androidx.activity.q_2.b;
        J_2 navigationBarStyle = new J_2(lightColor, darkColor, darkModeCheck);
        View decorView = getWindow().getDecorView();
        // The same dark-mode function decides both system bars, so they always switch together.
        boolean statusBarDark = (Boolean) darkModeCheck.invoke(decorView.getResources());
        boolean navigationBarDark = (Boolean) darkModeCheck.invoke(decorView.getResources());
        t_2 edgeToEdge;
        // API 30 and above get a different edge-to-edge implementation; both are fed the same
        // styles and flags.
        if (Build.VERSION.SDK_INT >= 30) {
            edgeToEdge = new u_2();
        } else {
            edgeToEdge = new t_2();
        }
        edgeToEdge.a(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarDark, navigationBarDark);
        edgeToEdge.b(getWindow());
        super.onCreate(bundle);
        setContentView(R.layout.main);
        View findViewById = findViewById(R.id.web);
        // Throws at once if the layout lacks the view, instead of failing later at first use.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.webView = (WebView) findViewById;
        View findViewById2 = findViewById(R.id.cache);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.cacheView = findViewById2;
        View findViewById3 = findViewById(R.id.hors);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.offlineView = findViewById3;
        ((Button) findViewById(R.id.reessayer)).setOnClickListener(
            new ActionClickListener(this, 0));
        ((Button) findViewById(R.id.copie_hors_ligne)).setOnClickListener(
            new ActionClickListener(this, 1));
        ((Button) findViewById(R.id.deverrouiller)).setOnClickListener(
            new ActionClickListener(this, 2));
        // The insets listener is attached to the root view, so padding for system bars is handled
        // in one place.
        View insetsView = findViewById(R.id.racine);
        InsetsListener insetsListener = new InsetsListener(3);
        ViewInsetsCompat.setOnApplyWindowInsetsListener(insetsView, insetsListener);
        // The vault file lives in private app storage. Its key comes from KeyStoreHolder and is
        // unlocked through the biometric lock created next.
        this.vault = new Vault(new KeyStoreHolder(this),
            new File(getFilesDir(), "coffre-bout-en-bout.json"));
        // The lock's cipher callback refers to ouvrirLeCoffre by name and signature, so renaming
        // or changing that method breaks unlocking.
        this.lock = new BiometricAuthenticator(this,
            new LockAction(this, 0),
            new LockAction(this, 1),
            new CipherCallback(1, this, MainActivity.class, "ouvrirLeCoffre",
                "ouvrirLeCoffre(Ljavax/crypto/Cipher;)V", 0),
            new LockAction(this, 2));
        // Canal des notifications de nouveaux mails.
        NotificationChannel channel = new NotificationChannel(
            "nouveaux", getString(R.string.canal_nom), 3);
        // Importance 3 is IMPORTANCE_DEFAULT. Creating a channel with an id that already exists
        // does not duplicate it, so this is safe to run on every start.
        channel.setDescription(getString(R.string.canal_description));
        getSystemService(NotificationManager.class)
            .createNotificationChannel(channel);
        // The background check is scheduled only once a device token has been saved under "jeton".
        if (getSharedPreferences("nouveautes", 0).getString("jeton", null) != null) {
            OfflineStore.scheduleVerification(this);
        }
        // User-Agent de la webview, suivi de celui de l'application
        WebView webView1 = this.webView;
        if (webView1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        WebSettings settings = webView1.getSettings();
        // The app's marker is appended to the WebView's own agent, and the result is reused for
        // the downloader and set back on the WebView.
        String str = settings.getUserAgentString() + " RalvoTecAndroid/0.6.0";
        this.downloads = new Downloader(this, str);
        WebView webView2 = this.webView;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        WebSettings settings2 = webView2.getSettings();
        settings2.setJavaScriptEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setUserAgentString(str);
        // The page cannot read local files or content-provider URIs.
        settings2.setAllowFileAccess(false);
        settings2.setAllowContentAccess(false);
        // Mode 1 is MIXED_CONTENT_NEVER_ALLOW: HTTP subresources on an HTTPS page are blocked.
        settings2.setMixedContentMode(1);
        settings2.setGeolocationEnabled(false);
        settings2.setMediaPlaybackRequiresUserGesture(true);
        settings2.setSupportMultipleWindows(true);
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        settings2.setSupportZoom(false);
        // Safe browsing is enabled only when the feature check passes; otherwise the WebView
        // default stays.
        if (m0.f_2.s("SAFE_BROWSING_ENABLE")) {
            WebView webView3 = this.webView;
            if (webView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            WebSettings settings3 = webView3.getSettings();
            settings3.setSafeBrowsingEnabled(true);
        }
        // First-party cookies keep the web session. Third-party cookies are refused for this
        // WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager instance = CookieManager.getInstance();
        WebView webView4 = this.webView;
        if (webView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        instance.setAcceptThirdPartyCookies(webView4, false);
        WebView.setWebContentsDebuggingEnabled(false);
        String str2 = this.homeUrl;
        // This one-element set is the allow list for both listeners and the script, so pages from
        // any other origin see no bridge.
        Set singleton = Collections.singleton(str2);
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
        // Without listener support, none of the bridges and no script are installed, and the page
        // runs as a plain website.
        if (m0.f_2.s("WEB_MESSAGE_LISTENER")) {
            WebView webView5 = this.webView;
            if (webView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // The bridge name must match window.ralvotecAndroid in the script below, or the script
            // returns at once.
            b0.b_2.a(webView5, "ralvotecAndroid", singleton,
                new WebBridgeHandler(this, 1));
            // The script is installed only inside the listener branch, and it also returns early
            // if the ralvotecAndroid bridge is absent.
            if (m0.f_2.s("DOCUMENT_START_SCRIPT")) {
                WebView webView6 = this.webView;
                if (webView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // If this second support check fails after the feature check passed, onCreate
                // throws instead of skipping the script. The script sends these shapes over the
                // bridge: {theme} on DOMContentLoaded and on every data-theme change, defaulting
                // to "light"; {jeton} from __ralvotecEnregistrer, which needs a session-csrf meta
                // tag and an ok response from /api/appareils; {deconnexion: true} when a click
                // lands inside #header-logout, caught in the capture phase; {erreur} for oversize
                // files; and {nom, type, donnees} for saved attachments, with the name defaulting
                // to "piece-jointe".
                if (!k_2.e.b()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                // The __ralvotecAndroid flag stops a second run in the same document from
                // wrapping the blob and click functions twice. Attachments larger than 52428800
                // bytes (50 × 1024 × 1024) are refused with an error message, not read into
                // memory. Only the base64 part after the comma of the data URL is sent, or an
                // empty string if there is none.
                String join = String.join("\n", 
                    "(() => {",
                    "  if (window.__ralvotecAndroid || !window.ralvotecAndroid) return;",
                    "  window.__ralvotecAndroid = true;",
                    "  // Le thème de la page (clair ou sombre, choisi par son bouton) :",
                    "  // la barre d'état du téléphone le suit.",
                    "  const theme = () => ralvotecAndroid.postMessage(JSON.stringify({",
                    "    theme: document.documentElement.dataset.theme || \"light\" }));",
                    "  new MutationObserver(theme).observe(document.documentElement,",
                    "    { attributes: true, attributeFilter: [\"data-theme\"] });",
                    "  document.addEventListener(\"DOMContentLoaded\", theme);",
                    "  // Notifications : un jeton d'appareil, demandé en session (voir",
                    "  // Nouveautes.kt). Appelé par l'application, jamais par la page.",
                    "  window.__ralvotecEnregistrer = () => {",
                    "    const csrf = document.querySelector('meta[name=\"session-csrf\"]')?.content;",
                    "    if (!csrf) return;",
                    "    fetch(\"/api/appareils\", { method: \"POST\",",
                    "      headers: { \"X-RalvoTec-Request\": \"1\", \"X-CSRF-Token\": csrf } })",
                    "      .then((r) => r.ok ? r.json() : null)",
                    "      .then((d) => d && d.jeton && ralvotecAndroid.postMessage(JSON.stringify({ jeton: d.jeton })));",
                    "  };",
                    "  // Se déconnecter dans l'application, c'est aussi couper ses notifications.",
                    "  document.addEventListener(\"click\", (e) => {",
                    "    if (e.target.closest && e.target.closest(\"#header-logout\"))",
                    "      ralvotecAndroid.postMessage(JSON.stringify({ deconnexion: true }));",
                    "  }, true);",
                    "  // La CSP de la page (connect-src 'self') interdit de relire une",
                    "  // adresse blob: par fetch : on retient donc le fichier au moment",
                    "  // où la page lui crée son adresse, et on le lit directement.",
                    "  const fichiers = new Map();",
                    "  const creer = URL.createObjectURL, revoquer = URL.revokeObjectURL;",
                    "  URL.createObjectURL = function (objet) {",
                    "    const adresse = creer.call(URL, objet);",
                    "    if (objet instanceof Blob) fichiers.set(adresse, objet);",
                    "    return adresse;",
                    "  };",
                    "  URL.revokeObjectURL = function (adresse) {",
                    "    fichiers.delete(adresse);",
                    "    return revoquer.call(URL, adresse);",
                    "  };",
                    "  const clic = HTMLAnchorElement.prototype.click;",
                    "  HTMLAnchorElement.prototype.click = function () {",
                    "    const blob = fichiers.get(this.href);",
                    "    if (!(blob && this.hasAttribute(\"download\"))) return clic.call(this);",
                    "    if (blob.size > 52428800) { ralvotecAndroid.postMessage(JSON.stringify({ erreur: \"trop gros\" })); return; }",
                    "    const nom = this.download || \"piece-jointe\";",
                    "    const lecteur = new FileReader();",
                    "    lecteur.onload = () => ralvotecAndroid.postMessage(JSON.stringify({",
                    "      nom, type: blob.type, donnees: String(lecteur.result).split(\",\")[1] || \"\" }));",
                    "    lecteur.readAsDataURL(blob);",
                    "  };",
                    "})();"
                );
                // Script installé au début de chaque document des origines autorisées.
                V0.b_2.g(
                    ScriptHandlerBoundaryInterface.class, 
                    c0.l_2.a.createWebView(webView6).addDocumentStartJavaScript(
                        join, 
                        (String[]) singleton.toArray(new String[0])
                    )
                );
            }
            WebView webView7 = this.webView;
            if (webView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // Second bridge, restricted to the same origin, handled by WebBridgeHandler mode 2,
            // separate from the general bridge above.
            b0.b_2.a(webView7, "ralvotecCoffre", singleton,
                new WebBridgeHandler(this, 2));
        }
        WebView webView8 = this.webView;
        if (webView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Navigation, window and download events all go to handlers that receive this activity, so
        // they can call handleTarget and the downloader.
        webView8.setWebViewClient(new LinkWebViewClient(this, 1));
        WebView webView9 = this.webView;
        if (webView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView9.setWebChromeClient(new MainWebChromeClient(this));
        WebView webView10 = this.webView;
        if (webView10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView10.setDownloadListener(new DownloadHandler(this));
        // Tied to this activity's lifecycle, so the callback stops when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 2));
        // After recreation, the saved WebView history is restored and the method returns early,
        // skipping the intent address and share handling.
        if (bundle != null) {
            WebView webView11 = this.webView;
            if (webView11 != null) {
                webView11.restoreState(bundle);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
        }
        WebView webView12 = this.webView;
        if (webView12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Example: an external link or a file address in the intent fails the InternalTarget test,
        // so homeUrl + "/" is loaded instead.
        String dataString = getIntent().getDataString();
        String str3 = null;
        if (dataString != null) {
            // An address from the intent is loaded only if it resolves to InternalTarget. Files,
            // external links and errors fall back to the home page, whose form is home + "/".
            if (DownloadResolver.resolve(DownloadTarget.RESOLVER, dataString,
                    str2).equals(InternalTarget.INSTANCE)) {
                str3 = dataString;
            }
        }
        if (str3 == null) {
            str3 = str2 + "/";
        }
        webView12.loadUrl(str3);
        // Share intents are handled only on a fresh start, so a recreated activity does not import
        // the same share twice.
        if (bundle == null) {
            handleShareIntent(getIntent());
        }
    }

    /**
     * Share actions go to handleShareIntent and stop there. Any other intent loads its address
     * only if it is internal. Unlike onCreate, a rejected address leaves the current page as it is
     * rather than going home.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.SEND")
                || Intrinsics.areEqual(intent.getAction(), "android.intent.action.SEND_MULTIPLE")) {
            handleShareIntent(intent);
            return;
        }
        String dataString = intent.getDataString();
        if (dataString != null) {
            if (!DownloadResolver.resolve(DownloadTarget.RESOLVER,
                    dataString, this.homeUrl).equals(InternalTarget.INSTANCE)) {
                dataString = null;
            }
            if (dataString != null) {
                WebView webView2 = this.webView;
                if (webView2 != null) {
                    webView2.loadUrl(dataString);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
            }
        }
    }

    /**
     * Saves the WebView state into the same bundle that onCreate restores from.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.saveState(bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        BiometricAuthenticator biometricAuthenticator = this.lock;
        if (biometricAuthenticator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("verrou");
            throw null;
        }
        // Marks when the app left the foreground; onResume compares against this time.
        biometricAuthenticator.startedAt = SystemClock.elapsedRealtime();
        // Writes cookies to persistent storage so the session is not lost if the process is
        // stopped in the background.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Coming to the foreground removes the "cumuls" entry and cancels all shown notifications.
        getSharedPreferences("nouveautes", 0).edit().remove("cumuls").apply();
        new r.r_2(this).a.cancelAll();
        View view = this.cacheView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cache");
            throw null;
        }
        BiometricAuthenticator biometricAuthenticator = this.lock;
        if (biometricAuthenticator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("verrou");
            throw null;
        }
        int visibility = 0;
        // 300000 ms is five minutes. Example: paused at 1000000 ms and resumed at 1400000 ms, the
        // 400000 ms gap exceeds it, so the lock closes and onCancel runs.
        if (biometricAuthenticator.authenticated && SystemClock.elapsedRealtime() - biometricAuthenticator.startedAt > 300000) {
            biometricAuthenticator.authenticated = false;
            biometricAuthenticator.onCancel.invoke();
        }
        // The prompt is shown only when the configured authenticators report BIOMETRIC_SUCCESS.
        // Otherwise the lock counts as passed and the cover is hidden (8 is GONE), so a device
        // with no usable authenticator is never locked.
        if (!biometricAuthenticator.authenticated
                && new m0.m_2(new androidx.biometric.o_2(biometricAuthenticator.activity, 0))
                        .b(biometricAuthenticator.authenticators) == BiometricManager.BIOMETRIC_SUCCESS) {
            biometricAuthenticator.authenticate();
        } else {
            biometricAuthenticator.authenticated = true;
            visibility = 8;
        }
        view.setVisibility(visibility);
    }

    // Répond à une demande de lecture du coffre venue de la page.
    public final void replyRead(int i) {
        // Each branch sends exactly one reply carrying the same id, except when the lock is still
        // closed: then the id stays in pendingId and nothing is sent yet.
        try {
            Vault vault = this.vault;
            if (vault == null) {
                Intrinsics.throwUninitializedPropertyAccessException("coffre");
                throw null;
            }
            String str = (String) vault.content;
            JSONObject put = new JSONObject().put("id", i);
            
            // Content already in memory is returned as "lu" without a new prompt.
            if (str != null) {
                this.pendingId = null;
                JSONObject put2 = put.put("lu", str);
                Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                postToPage(put2);
                return;
            }
            
            Vault vault2 = this.vault;
            if (vault2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("coffre");
                throw null;
            }
            if (vault2.hasVault()) {
                // The id is stored first, so it remains if the lock turns out to be closed.
                this.pendingId = Integer.valueOf(i);
                BiometricAuthenticator biometricAuthenticator = this.lock;
                if (biometricAuthenticator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("verrou");
                    throw null;
                }
                if (biometricAuthenticator.authenticated) {
                    this.pendingId = null;
                    Cipher g = null;
                    try {
                        Vault vault3 = this.vault;
                        if (vault3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("coffre");
                            throw null;
                        }
                        // Building the decrypt cipher can fail because the key was invalidated,
                        // for example after biometric enrolment changed, and that case is reported
                        // separately below.
                        g = vault3.createDecryptCipher();
                    } catch (KeyInvalidatedException e) {
                        Vault vault4 = this.vault;
                        if (vault4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("coffre");
                            throw null;
                        }
                        // An invalidated key is reported once as "invalide", and the changed flag
                        // is reset.
                        vault4.changed = false;
                        JSONObject put2 = put.put("invalide", true);
                        Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                        postToPage(put2);
                        return;
                    } catch (Exception e) {
                    }
                    // Any other failure leaves the cipher null, and the page gets "lu": null.
                    if (g == null) {
                        JSONObject put3 = put.put("lu", JSONObject.NULL);
                        Intrinsics.checkNotNullExpressionValue(put3, "put(...)");
                        postToPage(put3);
                        return;
                    }
                    // Only a successful prompt leads to ReadMessageAction; a failed or cancelled
                    // prompt goes to DeferredRefusalAction with the same reply object.
                    authenticateCipher(g,
                        new ReadMessageAction(this, put),
                        new DeferredRefusalAction(this, 1, put));
                    return;
                }
                return;
            }
            // No vault exists: the reply is "invalide" if the changed flag is set, otherwise "lu":
            // null, and the flag is cleared after sending so it is reported once.
            this.pendingId = null;
            Vault vault5 = this.vault;
            if (vault5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("coffre");
                throw null;
            }
            JSONObject put4;
            if (vault5.changed) {
                put4 = put.put("invalide", true);
            } else {
                put4 = put.put("lu", JSONObject.NULL);
            }
            Intrinsics.checkNotNullExpressionValue(put4, "put(...)");
            postToPage(put4);
            Vault vault6 = this.vault;
            if (vault6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("coffre");
                throw null;
            }
            vault6.changed = false;
        } catch (Throwable th) {
            // Every throwable, checked ones included, goes out unchanged through rethrow.
            throw rethrow(th);
        }
    }

    /**
     * Delivers a waiting share only when the current page resolves to InternalTarget. The script
     * reports whether the page has a __ralvotecPartage function and a send-form element, and
     * ScriptResultCallback gets that answer together with the pending payload.
     */
    public final void sharePending() {
        JSONObject jSONObject = this.pendingShare;
        if (jSONObject == null) {
            return;
        }
        WebView webView2 = this.webView;
        if (webView2 != null) {
            String str = null;
            String url = webView2.getUrl();
            boolean z = false;
            if (url != null) {
                if (DownloadResolver.resolve(DownloadTarget.RESOLVER, url,
                        this.homeUrl).equals(InternalTarget.INSTANCE)) {
                    str = url;
                }
                if (str != null) {
                    z = true;
                }
            }
            if (z) {
                WebView webView3 = this.webView;
                if (webView3 != null) {
                    webView3.evaluateJavascript(
                        "typeof window.__ralvotecPartage === 'function' && !!document.getElementById('send-form')",
                        new ScriptResultCallback(this, jSONObject));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
    }

    /**
     * Only SEND and SEND_MULTIPLE are handled; a null intent or any other action does nothing. The
     * work runs on a new thread, not the main thread.
     */
    public final void handleShareIntent(Intent intent) {
        boolean z = Intrinsics.areEqual(intent != null ? intent.getAction() : null,
                "android.intent.action.SEND")
                || Intrinsics.areEqual(intent != null ? intent.getAction() : null,
                        "android.intent.action.SEND_MULTIPLE");
        if (z) {
            Intrinsics.checkNotNull(intent);
            new Thread(new TaskDispatcher(this, 9, intent)).start();
        }
    }

    // Relance une exception vérifiée sans la déclarer.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original throwable is thrown as it is.
        // The declared return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
