package cloud.ralvotec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.CoroutineWorker;

import keystore.AndroidKeyStoreProvider;
import serveur.Messagerie;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The periodic new-mail check: its scheduling, the worker against the mail server, the notification. */
@RunWith(RobolectricTestRunner.class)
public class NewMailTest {
    /**
     * The unique work name, used to look up and de-duplicate the scheduled check.
     */
    static final String WORK = "verifier-les-nouveautes";
    Messagerie serveur;
    String jeton;
    SharedPreferences prefs;
    NotificationManager notifications;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        // A fresh server per test; enregistrer hands out the token the page would store.
        serveur = Messagerie.demarrer();
        jeton = serveur.enregistrer();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nouveautes", 0);
        notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notifications are allowed by default; one test denies them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        serveur.arreter();
    }

    /** Starts the app with the token stored, as after the page registered it. */
    MainActivity start() {
        // The token is stored before the activity starts, because scheduling happens only when a
        // token is present.
        prefs.edit().putString("jeton", jeton).apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    boolean check() throws Exception {
        // True is the worker's success result; false is expected only when the token is refused.
        return e0.s_2.G(RuntimeEnvironment.getApplication()).run(WORK).success;
    }

    String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void startWithATokenSchedulesTheCheckEveryFifteenMinutes() {
        e0.s_2 work = e0.s_2.G(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting without a token queues nothing.
        assertFalse(work.unique.containsKey(WORK));
        MainActivity activity = start();
        d0.z_2 request = work.unique.get(WORK);
        assertEquals(Nouveautes.Verificateur.class, request.workSpec.workerClass);
        // 900000 is 15 × 60 × 1000, fifteen minutes in milliseconds.
        assertEquals(900000, request.workSpec.h);
        // Keep-existing: a second scheduling leaves the queued work as it is.
        app.download.OfflineStore.scheduleVerification(activity);
        assertSame(request, work.unique.get(WORK));
    }

    @Test
    public void newMailIsNotifiedOnceAndTheTapOpensTheHomePage() throws Exception {
        MainActivity activity = start();
        // The first check with no new mail posts nothing.
        assertTrue(check());
        assertEquals(0, notifications.getActiveNotifications().length);

        // One new INBOX message gives notification 1 on channel "nouveaux". The marks record
        // per-folder counts, here INBOX → 1.
        serveur.ajouter(jeton, "INBOX", false);
        assertTrue(check());
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("nouveaux", n.getChannelId());
        assertEquals(activity.getString(R.string.notification_texte), text(n));
        assertEquals(1, new JSONObject(prefs.getString("reperes", null)).getInt("INBOX"));

        // No new mail: nothing new is posted.
        assertTrue(check());
        // A check with nothing new leaves the same notification object in place, without reposting
        // it.
        assertSame(n, shadowOf(notifications).getNotification(1));
        assertEquals(1, notifications.getActiveNotifications().length);

        // The tap opens MainActivity on the home page and clears the notifications.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("https://messagerie.example/", shadowOf(opened.webView).getLastLoadedUrl());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void suspectTextStaysUntilTheAppIsResumed() throws Exception {
        start();
        // Mail flagged true comes first. Its suspect text wins over the clean INBOX mail that
        // follows, until the app is resumed.
        serveur.ajouter(jeton, "Spam", true);
        assertTrue(check());
        serveur.ajouter(jeton, "INBOX", false);
        assertTrue(check());
        String suspect = RuntimeEnvironment.getApplication().getString(R.string.notification_texte_suspect);
        assertEquals(suspect, text(shadowOf(notifications).getNotification(1)));
        assertEquals(1, notifications.getActiveNotifications().length);

        controller.pause().resume();
        // Resuming drops the "cumuls" totals and the notification, so later mail gets the plain
        // text.
        assertNull(prefs.getString("cumuls", null));
        assertEquals(0, notifications.getActiveNotifications().length);
        serveur.ajouter(jeton, "INBOX", false);
        assertTrue(check());
        assertNotEquals(suspect, text(shadowOf(notifications).getNotification(1)));
    }

    @Test
    public void refusedTokenIsForgottenAndOtherFailuresChangeNothing() throws Exception {
        start();
        serveur.ajouter(jeton, "INBOX", false);
        // Without the permission: the marks move on, no notification.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(check());
        assertEquals(0, notifications.getActiveNotifications().length);
        // The marks are stored as compact JSON, so the exact string is compared.
        assertEquals("{\"INBOX\":1}", prefs.getString("reperes", null));

        // Any answer other than 200 or 401: success, nothing changes.
        serveur.ajouter(jeton, "INBOX", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        serveur.maintenance = true;
        // The check still reports success, and the token and marks stay as they were, so this mail
        // is counted on a later run.
        assertTrue(check());
        assertEquals(0, notifications.getActiveNotifications().length);
        assertEquals("{\"INBOX\":1}", prefs.getString("reperes", null));
        assertEquals(jeton, prefs.getString("jeton", null));

        // A token the server does not know (401): forgotten, so that the page registers a new one.
        serveur.arreter();
        serveur = Messagerie.demarrer();
        assertFalse(check());
        assertNull(prefs.getString("jeton", null));
    }
}
