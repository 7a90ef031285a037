package cloud.ralvotec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The web page's jobs in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * HOME has no trailing slash; the app loads it as HOME + "/", and the bridge origin checks
     * compare against it as written.
     */
    static final String HOME = "https://messagerie.example";
    MainActivity activity;
    WebView web;

    @Before
    public void start() {
        // The provider is installed before any activity is built, because the offline copy's key
        // lives in "AndroidKeyStore".
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.web);
    }

    /**
     * A request stub for a GET with a gesture, never a redirect and with no headers. Only the URL
     * and the main-frame flag change between calls.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startLoadsTheHomePageWithTheBridgesForItsOriginOnly() {
        assertEquals(HOME + "/", shadowOf(web).getLastLoadedUrl());
        // The user agent keeps WebView's own string and appends the app's marker after a space.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" RalvoTecAndroid/0.6.0"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Both bridge names answer for HOME. The same call from any other origin must give null.
        assertNotNull(b0.b_2.post(web, "ralvotecAndroid", HOME, true, "-"));
        assertNotNull(b0.b_2.post(web, "ralvotecCoffre", HOME, true, "-"));
        assertNull(b0.b_2.post(web, "ralvotecAndroid", "https://ailleurs.example", true, "-"));
        // The injected script is limited to exactly one origin, HOME.
        c0.l_2.Script script = c0.l_2.scripts.get(web).get(0);
        assertEquals(HOME, String.join(",", script.origins));
        assertTrue(script.script.contains("window.__ralvotecEnregistrer"));
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("nouveaux"));
    }

    @Test
    public void aViewIntentOpensOnlyTheAppsOwnPages() {
        // A view intent loads its exact URL only when it points inside HOME. Anything else falls
        // back to the home page.
        Intent own = new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "/message/7"));
        MainActivity viewed = Robolectric.buildActivity(MainActivity.class, own).setup().get();
        assertEquals(HOME + "/message/7", shadowOf((WebView) viewed.findViewById(R.id.web)).getLastLoadedUrl());
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ailleurs.example/x"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, other).setup().get();
        assertEquals(HOME + "/", shadowOf((WebView) home.findViewById(R.id.web)).getLastLoadedUrl());

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "/dossier/2")));
        assertEquals(HOME + "/dossier/2", shadowOf(web).getLastLoadedUrl());
        // Same host over http is a different origin, so the page stays on the last own URL.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://messagerie.example/")));
        assertEquals(HOME + "/dossier/2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksGoWhereTheirTargetSays() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // False keeps same-origin links inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, request(HOME + "/boite", true)));

        // Other schemes leave the app as a browsable ACTION_VIEW intent with the link as data.
        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:ami@ailleurs.example", true)));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("mailto:ami@ailleurs.example", opened.getDataString());

        // The Google sign-in page is neither loaded nor handed on. A dialog explains instead, and
        // it only appears once the main looper has run.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://accounts.google.com/o/oauth2", true)));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getText(R.string.connexion_externe_titre), shadowOf(dialog).getTitle());
        assertEquals(activity.getText(R.string.connexion_externe_message), shadowOf(dialog).getMessage());

        // intent: links are consumed with no activity started and no load, so the page stays on
        // HOME.
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://x#Intent;end", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(HOME + "/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPopupHandsItsFirstAddressOnAndCloses() {
        // The new window reaches WebView through the transport carried by the Message, and
        // onCreateWindow must return true to accept it.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView popup = transport.getWebView();
        // The popup's first own address loads in the main view, and the popup is then destroyed.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request(HOME + "/message/9", true));
        assertEquals(HOME + "/message/9", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(popup).wasDestroyCalled());

        WebView.WebViewTransport transport2 = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport2));
        WebView popup2 = transport2.getWebView();
        // A foreign address from a popup goes to another app, and the main page keeps its URL.
        shadowOf(popup2).getWebViewClient().shouldOverrideUrlLoading(popup2, request("https://ailleurs.example/", true));
        assertEquals("https://ailleurs.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(HOME + "/message/9", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backIsOfferedToThePageFirst() {
        // Even with history available, the page's __ralvotecRetour answers first. "true" means the
        // page handled back, so goBack is not called.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("__ralvotecRetour"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        activity.onBackPressed();
        // Only the page's "false" lets the WebView go back, once per press.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void theLandingPageOpensTheLoginOnceAndDropsItselfFromHistory() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The probe script looks for "landing-page". A "true" answer sends the view to /login.
        client.onPageFinished(web, HOME + "/");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("landing-page"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(HOME + "/login", shadowOf(web).getLastLoadedUrl());
        // History is cleared only after a delay, so the landing page is still in the history right
        // after the load. One second of main-looper time is enough for the clear.
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // The probe runs on the first finished page only.
        web.evaluateJavascript("1", null);
        // The "1" evaluated just above must stay the last script, which proves no second probe
        // ran.
        client.onPageFinished(web, HOME + "/boite");
        assertEquals("1", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void loadErrorsShowTheOfflinePanelAndRetryHidesIt() {
        View panel = activity.findViewById(R.id.hors);
        View offlineCopy = activity.findViewById(R.id.copie_hors_ligne);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Errors on subresources (not main frame) never show the panel.
        client.onReceivedError(web, request(HOME + "/logo.png", false), error);
        assertEquals(View.GONE, panel.getVisibility());
        // A main-frame error shows the panel. The offline-copy button stays hidden without both
        // consent and a stored copy.
        client.onReceivedError(web, request(HOME + "/", true), error);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, offlineCopy.getVisibility());

        // Retry hides the panel and reloads exactly once.
        activity.findViewById(R.id.reessayer).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        boolean[] cancelled = {false};
        // The stub records cancel(). A TLS error must cancel the load and show the panel with the
        // TLS message.
        SslErrorHandler handler = new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        };
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, HOME + "/"));
        assertTrue(cancelled[0]);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getText(R.string.error_tls), ((TextView) activity.findViewById(R.id.offline_message)).getText());
    }

    @Test
    public void theOfflineCopyButtonNeedsConsentAndACopy() throws Exception {
        View offlineCopy = activity.findViewById(R.id.copie_hors_ligne);
        // Consent "oui" alone is not enough: the file must exist too. Any other consent value,
        // such as "peut-etre", hides the button again.
        activity.getSharedPreferences("hors_ligne", 0).edit().putString("accord", "oui").commit();
        MainActivity.showOfflinePanel(activity);
        assertEquals(View.GONE, offlineCopy.getVisibility());
        new File(activity.getFilesDir(), "hors_ligne.bin").createNewFile();
        MainActivity.showOfflinePanel(activity);
        assertEquals(View.VISIBLE, offlineCopy.getVisibility());
        activity.getSharedPreferences("hors_ligne", 0).edit().putString("accord", "peut-etre").commit();
        MainActivity.showOfflinePanel(activity);
        assertEquals(View.GONE, offlineCopy.getVisibility());

        // performClick runs the listener even while the button is gone, so this checks only where
        // the click leads.
        offlineCopy.performClick();
        assertEquals(HorsLigneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHistoryOutlivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView first = controller.get().findViewById(R.id.web);
        // The entry must come back from the saved Bundle, and it is also the page loaded after
        // recreation, not HOME.
        shadowOf(first).pushEntryToHistory(HOME + "/message/4");
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        WebView restored = again.findViewById(R.id.web);
        assertEquals(HOME + "/message/4", restored.copyBackForwardList().getCurrentItem().getUrl());
        assertEquals(HOME + "/message/4", shadowOf(restored).getLastLoadedUrl());
    }
}
