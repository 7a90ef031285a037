package callbacks;

import cloud.ralvotec.android.MainActivity;

import javax.crypto.Cipher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

/**
 * Invoked with the encrypting Cipher granted after authentication (id 1: the page's "garder"). It
 * saves $contenu in the vault, then answers the page with garde true, or false when saving fails.
 */
public final class SaveVaultAction extends Lambda implements Function1 {
    public final int id;
    public final MainActivity $contexte;
    public final String $contenu;
    public final JSONObject $reponse;

    public SaveVaultAction(MainActivity mainActivity, String contenu, JSONObject jSONObject, int id) {
        super(1);
        this.id = id;
        this.$contexte = mainActivity;
        this.$contenu = contenu;
        this.$reponse = jSONObject;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Cipher autorise = (Cipher) obj;
            // A null Cipher fails here, before anything is saved or sent.
            Intrinsics.checkNotNullParameter(autorise, "autorise");
            boolean garde;
            try {
                this.$contexte.vault.saveEncrypted(autorise, this.$contenu);
                garde = true;
            } catch (Exception e) {
                garde = false;
            }
            // $reponse is changed in place, so the object sent is the same one the caller built,
            // now with garde added.
            JSONObject put = this.$reponse.put("garde", garde);
            Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            this.$contexte.postToPage(put);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
