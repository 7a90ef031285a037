/*
 * Dispatches the messages the home page posts to the app. A message counts only if it is marked
 * trusted and its origin, with trailing slashes removed, equals the activity's home address. The
 * mode chosen at construction picks the channel. On the ralvotecAndroid channel, the first key
 * found among theme, jeton, deconnexion, horsLigneListe and horsLigneMessage decides the action,
 * and anything else is taken as a captured file. On the vault channel, each request is answered
 * through activity.postToPage with the request's id. Shared state lives on the activity: the reply
 * proxy, the pending-dialog flag, the vault and the file chooser callback, which b completes and
 * clears.
 */
package app.download;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import app.KeyInvalidatedException;
import callbacks.SaveVaultAction;
import cloud.ralvotec.android.MainActivity;
import cloud.ralvotec.android.R;
import content.ContextCompat;
import core.InsetsControllerImpl20;
import core.InsetsControllerImpl30;
import core.WindowInsetsControllerCompat;
import app.task.TaskDispatcher;

import java.io.File;
import java.io.OutputStream;

import javax.crypto.Cipher;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Messages posted by the app's own page (main frame, same origin as the home address).
 *
 * Mode 1 serves the "ralvotecAndroid" channel: theme, device token, logout, offline
 * copies and files read by the page. The other mode serves vault requests, each one
 * answered through the reply proxy. Also receives the file chooser's result.
 */
public final class WebBridgeHandler implements d.b_2, b0.b_2.WebMessageListener {
    /**
     * Selects the channel served: 1 is the "ralvotecAndroid" channel, any other value the vault
     * channel.
     */
    public final int mode;
    public final MainActivity activity;

    public WebBridgeHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public void a(WebView webView, R0.d_2 webMessage, Uri origine,
                  boolean trusted, c0.h_2 repondre) {
        try {
            if (trusted && java.util.Objects.equals(StringsKt.trimEnd(origine.toString(), '/'),
                    activity.homeUrl)) {
                if (mode == 1) {
                    // "ralvotecAndroid" channel: messages the app acts on directly.
                    final String json = webMessage.c();
                    // A null payload is ignored, and so is text that is not a JSON object.
                    if (json == null) return;
                    final JSONObject message;
                    try {
                        message = new JSONObject(json);
                    } catch (final Exception e) {
                        // Not JSON: ignored.
                        return;
                    }

                    // Keys are tested in a fixed order and each branch returns, so a message
                    // carrying both theme and jeton only applies the theme.
                    if (message.has("theme")) {
                        // The page's theme (light or dark): the status bar follows along.
                        final boolean dark = java.util.Objects.equals(message.optString("theme"), "dark");
                        // Any value other than "dark" counts as light, e.g. a missing theme gives
                        // "clair"; the choice is kept in the hors_ligne preferences.
                        activity.getSharedPreferences("hors_ligne", Context.MODE_PRIVATE).edit().putString("theme",
                                dark ? "sombre" : "clair"
                        ).apply();
                        // Opaque ARGB colours for the root view: the darker one for a dark page,
                        // the lighter one otherwise.
                        activity.findViewById(R.id.racine).setBackgroundColor(
                                dark ? 0xff14171c : 0xfff6f7f9
                        );
                        final Window window = activity.getWindow();
                        activity.getWindow().getDecorView();
                        final WindowInsetsControllerCompat vue = Build.VERSION.SDK_INT >= 30
                            ? new InsetsControllerImpl30(window)
                            : new InsetsControllerImpl20(window);
                        // A light page asks for light bars, which means dark icons; a dark page
                        // gets light icons.
                        vue.setAppearanceLightStatusBars(!dark);
                        vue.setAppearanceLightNavigationBars(!dark);
                        return;
                    }

                    if (message.has("jeton")) {
                        // Device token for this account.
                        final String jeton = message.getString("jeton");
                        activity.getSharedPreferences("nouveautes", Context.MODE_PRIVATE).edit()
                            .putString("jeton", jeton)
                            // New account: we forget the previous one's high-water marks.
                            .remove("reperes").remove("cumuls").remove("arrivee")
                            .apply();
                        OfflineStore.scheduleVerification(activity);
                        // Android 13+: ask for the notification permission.
                        if (Build.VERSION.SDK_INT >= 33
                            && ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                        ) {
                            activity.saveLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                        return;
                    }

                    if (message.has("deconnexion")) {
                        // The token is read before the preferences are cleared below, so it can
                        // still be handed to the release thread; with no stored token, the
                        // cancellations and the release are skipped.
                        final String jeton = activity.getSharedPreferences("nouveautes", Context.MODE_PRIVATE)
                            .getString("jeton", null);
                        if (jeton != null) {
                            // Logged out: stop the checks and the notifications, then
                            // release the device token in its own thread.
                            activity.getSharedPreferences("nouveautes", Context.MODE_PRIVATE).edit().clear().apply();
                            final e0.s_2 travaux = e0.s_2.G(activity);
                            travaux.d.f(new n0.c_2(travaux, "verifier-les-nouveautes", true));
                            new r.r_2(activity).a.cancelAll();
                            new Thread(new TaskDispatcher(activity, 8, jeton)).start();
                        }
                        // The offline copy and the vault are wiped in every case.
                        new File(activity.getFilesDir(), "hors_ligne.bin").delete();
                        activity.vault.destroy();
                        return;
                    }

                    if (message.has("horsLigneListe")) {
                        // The full account listing: stored only with consent, which
                        // is asked once when not given yet.
                        final var liste = message.getJSONObject("horsLigneListe");
                        final String accord = activity
                            .getSharedPreferences("hors_ligne", Context.MODE_PRIVATE).getString("accord", null);
                        // The stored text maps to a three-state consent: "oui" is true, "non" is
                        // false, and a missing or any other value is null, meaning not asked yet.
                        final Boolean consentement = accord == null ? null : switch (accord) {
                            case "oui" -> true;
                            case "non" -> false;
                            default -> null;
                        };
                        if (Boolean.TRUE.equals(consentement)) {
                            // Mode 0 appends the listing to the offline copy on a new thread.
                            new Thread(new BackgroundTask(activity, liste, 0)).start();
                        } else if (java.util.Objects.equals(consentement, null)
                            && !activity.alerteHorsLigne
                        ) {
                            activity.alerteHorsLigne = true;
                            final R0.d_2 dialogue = new R0.d_2(activity);
                            final h.c_2 params = (h.c_2) dialogue.d;
                            params.d = params.a.getText(R.string.hors_ligne_titre);
                            params.f = params.a.getText(R.string.hors_ligne_message);
                            params.g = params.a.getText(R.string.hors_ligne_accepter);
                            // The listener keeps this listing so it can be stored as soon as
                            // consent is given.
                            params.h = new OfflineConsentListener(activity, liste);
                            params.i = params.a.getText(R.string.hors_ligne_refuser);
                            params.j = new ConsentDeclineListener(activity, 1);
                            // Dismissing it without choosing (the back button)
                            // lets the question come back later.
                            params.k = new OfflineCancelListener(activity);
                            dialogue.b().show();
                        }

                    } else if (message.has("horsLigneMessage")) {
                        // A single message, just downloaded in full: added to the
                        // offline copy, only with consent.
                        final String accord = activity
                            .getSharedPreferences("hors_ligne", Context.MODE_PRIVATE).getString("accord", null);
                        // Only an explicit "oui" stores the message; unlike the listing, no
                        // consent dialog is raised here.
                        if (Boolean.TRUE.equals(accord == null ? null : switch (accord) {
                            case "oui" -> true;
                            case "non" -> false;
                            default -> null;
                        })) {
                            // Mode 1 merges the single message into the offline copy under the
                            // store's lock.
                            new Thread(new BackgroundTask(activity, message.getJSONObject("horsLigneMessage"), 1)).start();
                        }

                    } else {
                        // A file the page read from a blob: address. Two signals:
                        //  - nom/type/donnees: the file itself, in base64;
                        //  - erreur: the file was too big to be read.
                        final Context contexte = activity.downloads.context;
                        // erreur is the script's signal for a file above its size limit; no file
                        // is written.
                        if (message.has("erreur")) {
                            Toast.makeText(contexte, contexte.getString(R.string.telechargement_trop_gros),
                                Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A missing nom is read as an empty string before sanitizing.
                        final String nom = DownloadResolver.sanitizeFileName(message.optString("nom"));
                        var type = message.optString("type");
                        // A Blob without a type posts an empty string, so the generic binary type
                        // is used instead.
                        if (type.isEmpty()) type = "application/octet-stream";
                        final byte[] donnees;
                        try {
                            // Base64 that fails to decode throws IllegalArgumentException, and the
                            // file is dropped without a message.
                            donnees = Base64.decode(message.optString("donnees"), Base64.DEFAULT);
                        } catch (final IllegalArgumentException e) {
                            return;
                        }
                        var infos = new ContentValues();
                        infos.put(MediaStore.Downloads.DISPLAY_NAME, nom);
                        infos.put(MediaStore.Downloads.MIME_TYPE, type);
                        // The file lands in Downloads/RalvoTec through MediaStore, so no storage
                        // permission is needed; the RELATIVE_PATH column requires Android 10 or
                        // later.
                        infos.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/RalvoTec");
                        final ContentResolver resolveur = contexte.getContentResolver();
                        // insert returns null when the provider refuses the row; the user then
                        // sees the failure toast.
                        final Uri uri = resolveur.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, infos);
                        if (uri == null) {
                            Toast.makeText(contexte, contexte.getString(R.string.telechargement_rate),
                                Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The stream is closed by try-with-resources; an IOException here leaves
                        // the method through the outer catch and rethrow.
                        try (OutputStream flux = resolveur.openOutputStream(uri)) {
                            if (flux != null) flux.write(donnees);
                        }
                        Toast.makeText(contexte, contexte.getString(R.string.telechargement_enregistre, nom),
                            Toast.LENGTH_LONG).show();
                    }
                    // The file and horsLigne branches fall through to this return, so no message
                    // on this channel reaches the vault code below.
                    return;
                }

                // Vault requests: each answer goes back through the reply proxy.
                activity.messagePort = repondre;
                final String json = webMessage.c();
                if (json == null) return;
                final JSONObject message;
                try {
                    message = new JSONObject(json);
                } catch (final Exception e) {
                    return;
                }
                // The id is echoed in every reply so the page can pair answers with requests;
                // optInt gives 0 when it is missing.
                final int id = message.optInt("id");
                final String demande = message.optString("demande");
                // An unknown or missing demande (optString gives "") is ignored and gets no reply.
                switch (demande) {
                    case "etat" -> {
                        // Biometrics are only offered from Android 11.
                        final boolean disponible = Build.VERSION.SDK_INT >= 30
                                && new m0.m_2(
                                    new androidx.biometric.o_2(activity, 0)
                                ).b(Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
                        activity.postToPage(new JSONObject()
                            .put("id", id)
                            .put("disponible", disponible)
                            .put("garde", activity.vault.hasVault())
                        );
                    }
                    case "lire" -> activity.replyRead(id);
                    case "garder" -> {
                        final var contenu = message.optString("contenu");
                        final JSONObject reponse = new JSONObject().put("id", id);
                        // Empty content, or more than 1048576 characters, is refused at once with
                        // garde false, before any key is touched.
                        if (contenu.isEmpty() || contenu.length() > 1048576) {
                            activity.postToPage(reponse.put("garde", false));
                            return;
                        }
                        Cipher chiffre;
                        try {
                            try {
                                // A KeyInvalidatedException triggers exactly one more attempt; any
                                // other failure, including a second failure, answers garde false.
                                chiffre = activity.vault.createEncryptCipher();
                            } catch (final KeyInvalidatedException err) {
                                // One more attempt once the vault reported itself locked.
                                chiffre = activity.vault.createEncryptCipher();
                            }
                        } catch (final java.lang.Exception err) {
                            activity.postToPage(reponse.put("garde", false));
                            return;
                        }
                        // No answer is posted here: the reply object goes to both follow-up
                        // actions passed to authenticateCipher with the cipher.
                        activity.authenticateCipher(chiffre, new SaveVaultAction(activity, contenu, reponse, 1), new DeferredRefusalAction(activity, 0, reponse));
                    }
                    case "effacer" -> {
                        // The vault is destroyed without authentication, and efface is always
                        // true.
                        activity.vault.destroy();
                        activity.postToPage(new JSONObject().put("id", id).put("efface", true));
                    }
                    default -> { }
                }
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void b(Object resultat) {
        // The chooser result is passed to parseResult, which yields the selected Uris or null, and
        // the pending callback receives that.
        final var result = (d.a_2) resultat;
        final ValueCallback callback = activity.fileCallback;
        if (callback != null) {
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.a, result.b));
        }
        // Cleared even when no callback was waiting, so a callback is answered at most once.
        activity.fileCallback = null;
    }

    // Passes checked exceptions on unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // As in BackgroundTask, the unchecked cast lets a checked exception leave a without being
        // declared or wrapped.
        throw (T) thrown;
    }
}
