package cloud.ralvotec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.TextView;

import app.download.OfflineStore;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.crypto.*;
import javax.crypto.spec.GCMParameterSpec;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/**
 * The offline copy: consent, the encrypted store, merging, and the offline screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCopyTest {
    /**
     * Bob is unread, with a quoted display name and an ISO date. Carol has no "lu", carries
     * "alerte", and has no saved text.
     */
    static final String LISTE = "{\"horsLigneListe\":{\"compte\":\"alice@x\",\"messages\":["
            + "{\"id\":1,\"expediteur\":\"\\\"Bob Martin\\\" <bob@x>\",\"objet\":\"Réunion\",\"date\":\"2026-12-01T10:00:00+01:00\",\"lu\":false},"
            + "{\"id\":2,\"expediteur\":\"Carol <carol@x>\",\"objet\":\"Facture\",\"alerte\":true}]}}";
    Context ctx;
    File bin;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        ctx = RuntimeEnvironment.getApplication();
        bin = new File(ctx.getFilesDir(), "hors_ligne.bin");
    }

    MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Posts as the page on the ralvotecAndroid bridge from the home origin. Idling the main looper
     * lets any consent dialog show.
     */
    static void post(MainActivity a, String json) {
        b0.b_2.post(a.webView, "ralvotecAndroid", "https://messagerie.example", true, json);
        ShadowLooper.idleMainLooper();
    }

    void accord(String value) {
        ctx.getSharedPreferences("hors_ligne", 0).edit().putString("accord", value).commit();
    }

    String accord() {
        return ctx.getSharedPreferences("hors_ligne", 0).getString("accord", null);
    }

    JSONObject copy() {
        return OfflineStore.INSTANCE.readOffline(ctx);
    }

    /** Waits for the app's thread until done holds (a missing copy reads as not yet). */
    static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 5 s. Exceptions count as "not yet", for example copy()
        // giving null before the first write.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            try {
                if (done.call()) return;
            } catch (Exception notYet) {
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Back is handled on key up, so both the down and the up events are sent.
     */
    static void back(HorsLigneActivity s) {
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    void writeCopy(String json) throws Exception {
        // Consent is set alongside the file, as after the user accepted.
        accord("oui");
        OfflineStore.writeEncrypted(ctx, new JSONObject(json));
    }

    HorsLigneActivity screen() {
        return Robolectric.buildActivity(HorsLigneActivity.class).setup().get();
    }

    @Test
    public void acceptingStoresTheListingAndLaterOnes() throws Exception {
        MainActivity a = main();
        post(a, LISTE);
        // A second listing while the question is still open must not ask again.
        post(a, LISTE);
        assertEquals("asked once", 1, ShadowDialog.getShownDialogs().size());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("oui", accord());
        await(() -> bin.exists());
        assertEquals(2, copy().getJSONArray("liste").length());
        assertEquals("alice@x", copy().getString("compte"));

        // A later listing replaces the stored one without another question.
        post(a, "{\"horsLigneListe\":{\"compte\":\"alice\",\"messages\":[{\"id\":9}]}}");
        await(() -> copy().getJSONArray("liste").length() == 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingDeletesTheCopyAndStoresNothingMore() throws Exception {
        writeCopy("{\"liste\":[]}");
        // An existing copy with no answer yet. Refusing must write "non" and delete the file.
        accord(null);
        MainActivity a = main();
        post(a, LISTE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("non", accord());
        assertFalse(bin.exists());

        post(a, LISTE);
        // Absence can only be shown by waiting. 300 ms gives the store's thread time to write if
        // it were going to.
        Thread.sleep(300);
        assertFalse(bin.exists());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancellingLetsTheQuestionComeBack() {
        MainActivity a = main();
        // "peut-etre" means not yet answered. Cancelling keeps it, so the next listing asks again
        // with a new dialog.
        accord("peut-etre");
        post(a, LISTE);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("peut-etre", accord());
        post(a, LISTE);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void singleMessagesMergeNewestFirstUpToFifty() throws Exception {
        MainActivity a = main();
        // A single message is dropped while there is no answer, and it does not trigger the
        // question.
        post(a, "{\"horsLigneMessage\":{\"id\":1}}");
        Thread.sleep(300);
        assertFalse("no answer yet: dropped, not asked", bin.exists());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        JSONArray old = new JSONArray();
        // Ids 1..50 with "v1". Updating 7 moves it to the front with "v2", the length stays 50,
        // and 50 stays last.
        for (int id = 1; id <= 50; id++) old.put(new JSONObject().put("id", id).put("texte", "v1"));
        writeCopy(new JSONObject().put("compte", "alice").put("messages", old).toString());
        post(a, "{\"horsLigneMessage\":{\"id\":7,\"texte\":\"v2\"}}");
        await(() -> copy().getJSONArray("messages").optJSONObject(0).optLong("id") == 7);
        JSONArray merged = copy().getJSONArray("messages");
        assertEquals(50, merged.length());
        assertEquals("v2", merged.getJSONObject(0).getString("texte"));
        assertEquals(50, merged.getJSONObject(49).getLong("id"));
        assertEquals("alice", copy().getString("compte"));

        // New id 51 goes first. The oldest, 50 at the end, is dropped, so 49 becomes last.
        post(a, "{\"horsLigneMessage\":{\"id\":51}}");
        await(() -> copy().getJSONArray("messages").optJSONObject(0).optLong("id") == 51);
        merged = copy().getJSONArray("messages");
        assertEquals(50, merged.length());
        assertEquals("oldest dropped", 49, merged.getJSONObject(49).getLong("id"));
    }

    @Test
    public void storeIsIvPlusGcmAndDropsWhatItCannotRead() throws Exception {
        assertNull(copy());
        OfflineStore.writeEncrypted(ctx, new JSONObject().put("compte", "alice"));
        // The temporary file must be gone once the write completes.
        assertFalse(new File(ctx.getFilesDir(), "hors_ligne.bin.tmp").exists());
        byte[] bytes = Files.readAllBytes(bin.toPath());
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // File layout: a 12-byte IV, then AES-GCM ciphertext with a 128-bit tag, under the
        // "ralvotec-hors-ligne" key.
        c.init(Cipher.DECRYPT_MODE, (SecretKey) ks.getKey("ralvotec-hors-ligne", null),
                new GCMParameterSpec(128, bytes, 0, 12));
        assertEquals("{\"compte\":\"alice\"}", new String(c.doFinal(bytes, 12, bytes.length - 12), "UTF-8"));
        assertEquals("alice", copy().getString("compte"));

        // One flipped bit fails GCM authentication. The copy reads as null and the file is
        // deleted.
        bytes[bytes.length - 1] ^= 1;
        Files.write(bin.toPath(), bytes);
        assertNull(copy());
        assertFalse(bin.exists());

        c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, OfflineStore.loadOrCreateKey());
        byte[] notJson = c.doFinal("pas du JSON".getBytes("UTF-8"));
        // A correctly encrypted payload that is not JSON is dropped the same way.
        Files.write(bin.toPath(), c.getIV());
        Files.write(bin.toPath(), notJson, java.nio.file.StandardOpenOption.APPEND);
        assertNull(copy());
        assertFalse(bin.exists());
    }

    @Test
    public void offlineScreenListsTheCopyFromThePanelButton() throws Exception {
        // With no copy, the screen shows only the title and the empty-state line.
        ViewGroup empty = screen().contentLayout;
        assertEquals(2, empty.getChildCount());
        assertEquals("Copie hors ligne", text(empty.getChildAt(0)));
        assertEquals("Aucune copie hors ligne pour l'instant.", text(empty.getChildAt(1)));

        accord("oui");
        MainActivity a = main();
        post(a, LISTE);
        post(a, "{\"horsLigneMessage\":{\"id\":1,\"texte\":\"Bonjour\"}}");
        post(a, "{\"horsLigneMessage\":{\"id\":3,\"objet\":\"Ancien\"}}");
        // Waits until the listing and both single messages have been stored.
        await(() -> bin.exists() && copy().has("liste") && copy().getJSONArray("messages").length() == 2);
        MainActivity.showOfflinePanel(a);
        View button = a.findViewById(R.id.copie_hors_ligne);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        HorsLigneActivity s = Robolectric.buildActivity(HorsLigneActivity.class, started).setup().get();

        ViewGroup list = s.contentLayout;
        // Indices used below: 0 title, 1 account line, 2 Bob, 4 Carol, 6 the "other saved
        // messages" heading, 7 the id 3 row, 9 the forget button.
        assertEquals(10, list.getChildCount());
        assertEquals("Copie hors ligne", text(list.getChildAt(0)));
        assertTrue(text(list.getChildAt(1)).startsWith("alice@x, mis à jour "));
        ViewGroup bob = (ViewGroup) list.getChildAt(2), carol = (ViewGroup) list.getChildAt(4);
        TextView bobName = (TextView) ((ViewGroup) bob.getChildAt(0)).getChildAt(0);
        TextView carolName = (TextView) ((ViewGroup) carol.getChildAt(0)).getChildAt(0);
        assertEquals("Bob Martin", text(bobName));
        assertEquals("unread in bold", Typeface.BOLD, bobName.getTypeface().getStyle());
        // The date is shown reformatted, never as the raw ISO string.
        assertNotEquals("2026-12-01T10:00:00+01:00", text(((ViewGroup) bob.getChildAt(0)).getChildAt(1)));
        assertEquals(2, bob.getChildCount());
        assertEquals("Carol", text(carolName));
        assertEquals(Typeface.NORMAL, carolName.getTypeface().getStyle());
        assertEquals(s.getColor(R.color.alerte), carolName.getCurrentTextColor());
        assertEquals(3, ((ViewGroup) carol.getChildAt(0)).getChildCount());
        assertEquals("Non enregistré", text(carol.getChildAt(2)));
        assertEquals("Autres messages enregistrés", text(list.getChildAt(6)));
        // Id 3 is not in the listing, so it appears under the other saved messages, by subject.
        assertEquals("Ancien", text(((ViewGroup) list.getChildAt(7)).getChildAt(1)));
        assertEquals("Oublier la copie hors ligne", text(list.getChildAt(9)));
    }

    @Test
    public void openingASavedMessageAndGoingBack() throws Exception {
        writeCopy("{\"liste\":" + new JSONObject(LISTE).getJSONObject("horsLigneListe").getJSONArray("messages")
                + ",\"messages\":[{\"id\":1,\"texte\":\"Bonjour\"}]}");
        HorsLigneActivity s = screen();
        ViewGroup list = s.contentLayout;
        int rows = list.getChildCount();
        // Opening Bob shows back, subject, the full sender line, then the saved body "Bonjour".
        list.getChildAt(2).performClick();
        assertEquals(4, list.getChildCount());
        assertEquals("Retour à la liste", text(list.getChildAt(0)));
        assertEquals("Réunion", text(list.getChildAt(1)));
        assertTrue(text(list.getChildAt(2)).startsWith("\"Bob Martin\" <bob@x>\n"));
        assertEquals("Bonjour", text(list.getChildAt(3)));
        list.getChildAt(0).performClick();
        assertEquals(rows, list.getChildCount());

        // Carol is flagged "alerte", so a banner sits before the note that no content was saved.
        list.getChildAt(4).performClick();
        assertEquals("Facture", text(list.getChildAt(1)));
        assertTrue("suspect banner", list.getChildAt(3) instanceof ViewGroup);
        assertEquals("Le contenu de ce message n'a pas été enregistré.", text(list.getChildAt(4)));
        // The first back returns to the list. Only a back from the list finishes the screen.
        back(s);
        assertEquals(rows, list.getChildCount());
        assertFalse(s.isFinishing());
        back(s);
        assertTrue(s.isFinishing());
    }

    @Test
    public void forgettingTheCopy() throws Exception {
        writeCopy("{\"liste\":[]}");
        HorsLigneActivity s = screen();
        ViewGroup list = s.contentLayout;
        // The last child is the forget button. Confirming writes "non", deletes the file and
        // closes the screen.
        list.getChildAt(list.getChildCount() - 1).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("non", accord());
        assertFalse(bin.exists());
        assertTrue(s.isFinishing());
    }

    /** The screen's night bits and background colour. */
    static String look(HorsLigneActivity s) {
        View root = (View) s.contentLayout.getParent();
        return (s.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                + " " + Integer.toHexString(((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void savedThemeSetsTheScreensNightMode() {
        MainActivity a = main();
        post(a, "{\"theme\":\"dark\"}");
        // The saved theme overrides the system setting: "dark" gives night mode on ff121212, and
        // "light" gives a white background even with +night.
        assertEquals(Configuration.UI_MODE_NIGHT_YES + " ff121212", look(screen()));
        RuntimeEnvironment.setQualifiers("+night");
        post(a, "{\"theme\":\"light\"}");
        assertEquals(Configuration.UI_MODE_NIGHT_NO + " ffffffff", look(screen()));
    }
}
