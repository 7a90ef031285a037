package cloud.ralvotec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;

import androidx.biometric.r_2;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The biometric lock, the page's vault ("ralvotecCoffre") and the vault's key. */
@RunWith(RobolectricTestRunner.class)
public class LockAndVaultTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View cover;

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        cover = activity.findViewById(R.id.cache);
    }

    private List<String> page(String request) {
        c0.h_2 proxy = b0.b_2.post(activity.webView, "ralvotecCoffre", "https://messagerie.example", true, request);
        ShadowLooper.idleMainLooper();
        return proxy.a.messages;
    }

    private void answer(boolean succeed) {
        if (succeed) r_2.pending.succeed(); else r_2.pending.error("Annulé");
        ShadowLooper.idleMainLooper();
    }

    private void authenticators(boolean usable) {
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(usable);
    }

    private void away(long minutes) {
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        controller.resume();
    }

    private String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    private List<String> keep(String text) {
        List<String> messages = page("{\"id\":9,\"demande\":\"garder\",\"contenu\":\"" + text + "\"}");
        answer(true);
        return messages;
    }

    @Test
    public void lockPromptsAndUnlockOpensTheVault() {
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNull(r_2.pending.crypto); // no vault yet: a plain prompt
        answer(true);
        assertEquals(View.GONE, cover.getVisibility());
        List<String> messages = keep("secret");

        away(6);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("{\"oublier\":true}", last(messages));
        assertNotNull(r_2.pending.crypto); // bound to the vault's decrypting cipher
        page("{\"id\":2,\"demande\":\"lire\"}");
        assertEquals("{\"oublier\":true}", last(messages)); // waits while locked
        answer(true);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals("{\"id\":2,\"lu\":\"secret\"}", last(messages));

        away(5); // five minutes exactly: still unlocked
        assertNull(r_2.pending);
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void refusedPromptKeepsTheCoverItsButtonPromptsAgain() {
        answer(false);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNull(r_2.pending);
        activity.findViewById(R.id.deverrouiller).performClick();
        answer(true);
        assertEquals(View.GONE, cover.getVisibility());

        authenticators(false);
        away(6);
        assertNull(r_2.pending); // nothing to prompt with: counts as unlocked
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(activity.lock.authenticated);
    }

    @Test
    public void vaultBridgeKeepsReadsAndErases() {
        answer(true);
        List<String> messages = page("{\"id\":1,\"demande\":\"etat\"}");
        assertEquals("{\"id\":1,\"disponible\":true,\"garde\":false}", last(messages));
        assertEquals("{\"id\":2,\"lu\":null}", last(page("{\"id\":2,\"demande\":\"lire\"}")));
        page("{\"id\":3,\"demande\":\"garder\",\"contenu\":\"secret\"}");
        assertNotNull(r_2.pending.crypto); // bound to an encrypting cipher
        answer(true);
        assertEquals("{\"id\":3,\"garde\":true}", last(messages));
        assertEquals("{\"id\":4,\"disponible\":true,\"garde\":true}", last(page("{\"id\":4,\"demande\":\"etat\"}")));
        assertEquals("{\"id\":5,\"lu\":\"secret\"}", last(page("{\"id\":5,\"demande\":\"lire\"}")));
        assertNull(r_2.pending); // the text in memory needs no prompt
        assertEquals("{\"id\":6,\"efface\":true}", last(page("{\"id\":6,\"demande\":\"effacer\"}")));
        assertEquals("{\"id\":7,\"disponible\":true,\"garde\":false}", last(page("{\"id\":7,\"demande\":\"etat\"}")));

        // only the page's main frame is answered
        b0.b_2.post(activity.webView, "ralvotecCoffre", "https://messagerie.example", false, "{\"id\":8,\"demande\":\"etat\"}");
        assertEquals(7, messages.size());
    }

    @Test
    public void vaultPromptsWithBiometricsAloneBeforeAndroid11() {
        answer(true);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            List<String> messages = keep("secret");
            assertEquals("{\"id\":9,\"garde\":true}", last(messages));
            away(6);
            answer(true); // the lock's plain prompt: the text is not in memory
            page("{\"id\":2,\"demande\":\"lire\"}");
            assertEquals(15, r_2.pending.info.c); // strong biometrics, no device credential
            answer(true);
            assertEquals("{\"id\":2,\"lu\":\"secret\"}", last(messages));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void keepRefusesEmptyOversizedAndDeclined() {
        answer(true);
        List<String> messages = page("{\"id\":1,\"demande\":\"garder\",\"contenu\":\"\"}");
        char[] big = new char[1048577];
        Arrays.fill(big, 'a');
        page("{\"id\":2,\"demande\":\"garder\",\"contenu\":\"" + new String(big) + "\"}");
        assertNull(r_2.pending);
        page("{\"id\":3,\"demande\":\"garder\",\"contenu\":\"secret\"}");
        answer(false);
        assertEquals(Arrays.asList("{\"id\":1,\"garde\":false}", "{\"id\":2,\"garde\":false}",
                "{\"id\":3,\"garde\":false}"), messages);
        assertFalse(new File(activity.getFilesDir(), "coffre-bout-en-bout.json").exists());
    }

    @Test
    public void readPromptsWhenTheTextIsForgotten() throws Exception {
        answer(true);
        List<String> messages = keep("secret");
        authenticators(false);
        away(6); // unlocked without a prompt: the text is not in memory
        page("{\"id\":2,\"demande\":\"lire\"}");
        assertNotNull(r_2.pending.crypto);
        answer(false);
        assertEquals("{\"id\":2,\"refuse\":true}", last(messages));
        page("{\"id\":3,\"demande\":\"lire\"}");
        answer(true);
        assertEquals("{\"id\":3,\"lu\":\"secret\"}", last(messages));

        away(6);
        page("{\"id\":4,\"demande\":\"lire\"}");
        File file = new File(activity.getFilesDir(), "coffre-bout-en-bout.json");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        Files.write(file.toPath(), saved.put("chiffre", "AAAAAAAAAAAAAAAAAAAAAA==").toString().getBytes());
        answer(true); // the text does not decrypt: none comes back
        assertEquals("{\"id\":4,\"invalide\":true}", last(messages));
        assertFalse(file.exists());

        keep("deux");
        away(6);
        Files.write(file.toPath(), "{}".getBytes()); // no IV: no cipher
        assertEquals("{\"id\":5,\"lu\":null}", last(page("{\"id\":5,\"demande\":\"lire\"}")));
        assertFalse(file.exists());
    }

    @Test
    public void invalidatedKeyIsReportedOnce() {
        answer(true);
        List<String> messages = keep("secret");
        authenticators(false);
        away(6);
        AndroidKeyStoreProvider.invalidate("bout-en-bout");
        page("{\"id\":2,\"demande\":\"lire\"}");
        page("{\"id\":3,\"demande\":\"lire\"}");
        assertEquals(Arrays.asList("{\"id\":2,\"invalide\":true}", "{\"id\":3,\"lu\":null}"),
                messages.subList(messages.size() - 2, messages.size()));
        assertEquals("{\"id\":4,\"disponible\":false,\"garde\":false}", last(page("{\"id\":4,\"demande\":\"etat\"}")));

        keep("deux");
        AndroidKeyStoreProvider.invalidate("bout-en-bout");
        assertEquals("{\"id\":9,\"garde\":true}", last(keep("trois"))); // a new key is made

        // found by the lock's own prompt: reported at the next read
        authenticators(true);
        AndroidKeyStoreProvider.invalidate("bout-en-bout");
        away(6);
        assertNull(r_2.pending.crypto);
        answer(true);
        page("{\"id\":5,\"demande\":\"lire\"}");
        page("{\"id\":6,\"demande\":\"lire\"}");
        assertEquals(Arrays.asList("{\"id\":5,\"invalide\":true}", "{\"id\":6,\"lu\":null}"),
                messages.subList(messages.size() - 2, messages.size()));
    }

    @Test
    public void keyNeedsTheUserAndGoesInStrongBoxWhenThereIsOne() throws Exception {
        answer(true);
        Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE, true);
        AndroidKeyStoreProvider.strongBox = true;
        keep("secret");
        KeyGenParameterSpec spec = ((AndroidKeyStoreProvider.StoredKey) util.KeyStoreHolder.getSecretKey(
                (util.KeyStoreHolder) activity.vault.holder)).spec;
        assertEquals("bout-en-bout", spec.getKeystoreAlias());
        assertEquals(256, spec.getKeySize());
        assertEquals(Arrays.asList("GCM"), Arrays.asList(spec.getBlockModes()));
        assertEquals(Arrays.asList("NoPadding"), Arrays.asList(spec.getEncryptionPaddings()));
        assertTrue(spec.isUserAuthenticationRequired());
        assertEquals(3, spec.getUserAuthenticationType()); // strong biometrics or device credential
        assertTrue(spec.isStrongBoxBacked());

        page("{\"id\":2,\"demande\":\"effacer\"}");
        AndroidKeyStoreProvider.strongBox = false; // declared, but unavailable
        assertEquals("{\"id\":9,\"garde\":true}", last(keep("secret")));
        spec = ((AndroidKeyStoreProvider.StoredKey) util.KeyStoreHolder.getSecretKey(
                (util.KeyStoreHolder) activity.vault.holder)).spec;
        assertFalse(spec.isStrongBoxBacked());
    }
}
