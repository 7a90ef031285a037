package cloud.ralvotec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import keystore.AndroidKeyStoreProvider;
import serveur.Messagerie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebBridgeHandler mode 1: the account messages the home page posts, and the page's registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountMessagesTest {
    static final String HOME = "https://messagerie.example";
    Messagerie serveur;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        serveur = Messagerie.demarrer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        serveur.arreter();
    }

    void post(boolean mainFrame, String json) {
        b0.b_2.post(activity.webView, "ralvotecAndroid", HOME, mainFrame, json);
    }

    int bars() {
        return activity.getWindow().getInsetsController().getSystemBarsAppearance();
    }

    @Test
    public void themeIsSavedAndFollowedByBackgroundAndBars() {
        SharedPreferences prefs = activity.getSharedPreferences("hors_ligne", 0);
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        // Not the main frame, or not JSON: dropped.
        post(false, "{\"theme\":\"dark\"}");
        post(true, "theme: dark");
        assertNull(prefs.getString("theme", null));

        post(true, "{\"theme\":\"dark\"}");
        assertEquals("sombre", prefs.getString("theme", null));
        assertEquals(0xff14171c, ((ColorDrawable) activity.findViewById(R.id.racine).getBackground()).getColor());
        assertEquals(0, bars() & light);

        post(true, "{\"theme\":\"light\"}");
        assertEquals("clair", prefs.getString("theme", null));
        assertEquals(0xfff6f7f9, ((ColorDrawable) activity.findViewById(R.id.racine).getBackground()).getColor());
        assertEquals(light, bars() & light);
    }

    @Test
    public void tokenIsSavedScheduledAndAsksForNotifications() {
        SharedPreferences prefs = activity.getSharedPreferences("nouveautes", 0);
        prefs.edit().putString("reperes", "{\"INBOX\":3}").putString("cumuls", "{}").putString("arrivee", "1.0").apply();
        // Granted: not asked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        post(true, "{\"jeton\":\"j1\"}");
        assertEquals("j1", prefs.getString("jeton", null));
        assertEquals(1, prefs.getAll().size());
        assertTrue(e0.s_2.G(activity).unique.containsKey("verifier-les-nouveautes"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        post(true, "{\"jeton\":\"j2\"}");
        assertEquals("j2", prefs.getString("jeton", null));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void logoutReleasesTheTokenAndWipesTheCopies() throws Exception {
        File horsLigne = new File(activity.getFilesDir(), "hors_ligne.bin");
        File coffre = new File(activity.getFilesDir(), "coffre-bout-en-bout.json");
        // Without a token: only the offline copy and the vault go.
        assertTrue(horsLigne.createNewFile() && coffre.createNewFile());
        post(true, "{\"deconnexion\":true}");
        assertFalse(horsLigne.exists() || coffre.exists());

        String jeton = serveur.enregistrer();
        SharedPreferences prefs = activity.getSharedPreferences("nouveautes", 0);
        prefs.edit().putString("jeton", jeton).putString("reperes", "{}").apply();
        app.download.OfflineStore.scheduleVerification(activity);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        notifications.notify(1, new android.app.Notification.Builder(activity, "nouveaux").build());
        assertTrue(horsLigne.createNewFile() && coffre.createNewFile());

        post(true, "{\"deconnexion\":true}");
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(e0.s_2.G(activity).unique.containsKey("verifier-les-nouveautes"));
        assertEquals(0, notifications.getActiveNotifications().length);
        assertFalse(horsLigne.exists() || coffre.exists());
        for (long fin = System.currentTimeMillis() + 5000; serveur.connu(jeton) && System.currentTimeMillis() < fin; ) {
            Thread.sleep(20);
        }
        assertFalse(serveur.connu(jeton));
    }

    @Test
    public void finishedHomePageRegistersWhileNoTokenIsStored() {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The first finished page runs the one-shot landing-page probe.
        client.onPageFinished(new WebView(activity), HOME + "/dossier");
        String enregistrer = "window.__ralvotecEnregistrer && window.__ralvotecEnregistrer()";
        assertEquals(enregistrer, evaluated(client, HOME + "/"));
        assertEquals(enregistrer, evaluated(client, HOME));
        assertNull(evaluated(client, HOME + "/dossier"));
        assertNull(evaluated(client, "https://ailleurs.example/"));
        activity.getSharedPreferences("nouveautes", 0).edit().putString("jeton", "j").apply();
        assertNull(evaluated(client, HOME + "/"));
    }

    static String evaluated(WebViewClient client, String url) {
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        client.onPageFinished(page, url);
        return shadowOf(page).getLastEvaluatedJavascript();
    }
}
