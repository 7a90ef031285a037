/*
 * Runs once authentication yields a Cipher: it passes the cipher to MainActivity.ouvrirLeCoffre,
 * then reads the vault's content and posts the captured reply to the page with "lu" set to that
 * text, or with "invalide": true when the content is null.
 */
package app.download;

import cloud.ralvotec.android.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import storage.Vault;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class ReadMessageAction extends Lambda implements Function1 {
    public final MainActivity $contexte;
    public final JSONObject $reponse;

    public ReadMessageAction(MainActivity mainActivity, JSONObject jSONObject) {
        super(1);
        this.$contexte = mainActivity;
        this.$reponse = jSONObject;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Cipher autorise = (Cipher) obj;
            Intrinsics.checkNotNullParameter(autorise, "autorise");
            // Order matters: content is read only after ouvrirLeCoffre has returned, not before.
            MainActivity.ouvrirLeCoffre(this.$contexte, autorise);
            Vault coffre = this.$contexte.vault;
            JSONObject jSONObject = null;
            // If the activity's vault is still null, nothing is posted and the Kotlin
            // uninitialized-property exception is thrown instead.
            if (coffre != null) {
                String lu = (String) coffre.content;
                JSONObject reponse = this.$reponse;
                if (lu == null) {
                    // put changes the captured reply, so invoking this action twice with different
                    // outcomes posts one object carrying both keys.
                    jSONObject = reponse.put("invalide", true);
                } else {
                    jSONObject = reponse.put("lu", lu);
                }
                Intrinsics.checkNotNull(jSONObject);
                this.$contexte.postToPage(jSONObject);
                return Unit.INSTANCE;
            }
            Intrinsics.throwUninitializedPropertyAccessException("coffre");
            throw null;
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
