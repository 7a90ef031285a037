/*
 * Wraps three no-argument actions on MainActivity, chosen by id: id 0 hides the cache view and
 * answers a pending read with replyRead, id 1 returns a decrypt Cipher from the vault or null when
 * strong biometrics are unavailable, and other ids clear the vault's content and post {"oublier":
 * true} to the page.
 */
package app.download;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.os.Build;
import android.view.View;

import cloud.ralvotec.android.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import storage.Vault;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class LockAction extends Lambda implements Function0 {
    public final int id;

    public LockAction(MainActivity activity, int id) {
        super(0);
        this.id = id;
        this.$activity = activity;
    }

    public final MainActivity $activity;

    @Override
    public final Object invoke() {
        try {
            switch (id) {
                case 0: {
                    MainActivity activity = $activity;
                    View view = activity.cacheView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cache");
                        throw null;
                    }
                    view.setVisibility(8);
                    // pendingId is null when no read is waiting, and then hiding the cache view is
                    // the whole action.
                    Number num = activity.pendingId;
                    if (num != null) {
                        activity.replyRead(num.intValue());
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    MainActivity activity = this.$activity;
                    Intrinsics.checkNotNullParameter(activity, "contexte");
                    boolean disponible = false;
                    // Below API level 30 disponible stays false, so these devices always get null
                    // and no cipher is created.
                    if (Build.VERSION.SDK_INT >= 30) {
                        // Only a returned value equal to BIOMETRIC_SUCCESS for the
                        // BIOMETRIC_STRONG argument sets disponible; any other value leaves it
                        // false.
                        if (new m0.m_2(new androidx.biometric.o_2(activity, 0)).b(Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                            disponible = true;
                        } else {
                            disponible = false;
                        }
                    }
                    Cipher cipher = null;
                    if (disponible) {
                        Vault coffre = activity.vault;
                        if (coffre == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("coffre");
                            throw null;
                        }
                        cipher = coffre.createDecryptCipher();
                    }
                    // Null comes back both on older devices and when biometrics are unavailable,
                    // so callers cannot tell these cases apart.
                    return cipher;
                }
                default: {
                    MainActivity activity = $activity;
                    Vault coffre = activity.vault;
                    if (coffre == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("coffre");
                        throw null;
                    }
                    // content is set to null before the page is told to forget, so when the
                    // message is posted the activity no longer holds the text.
                    coffre.content = null;
                    JSONObject put = new JSONObject().put("oublier", true);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    activity.postToPage(put);
                    return Unit.INSTANCE;
                }
            }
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
