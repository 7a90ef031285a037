package app.download;

import N0.K_2;
import N0.L_2;
import N0.O_2;
import N0.X_2;
import N0.g0_2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;

import cloud.ralvotec.android.MainActivity;
import cloud.ralvotec.android.Nouveautes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the encrypted offline copy of the mailbox list plus the consent, notification and
 * background-check helpers around it. The stored file is only read or written through the
 * synchronized instance methods.
 */
public final class OfflineStore {

    public static final OfflineStore INSTANCE = new OfflineStore();

    public static final void showNotification(Context contexte, boolean alternateText) {
        if (a.a_2.h(contexte, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        // Picks one of two notification texts depending on alternateText.
        String text = contexte.getString(alternateText ? 2131623966 : 2131623965);
        F0.i.d(text, "getString(...)");
        // The tap intent targets MainActivity with a fixed URI as its data. The flags are combined
        // into a single int that is passed to addFlags.
        Intent intent = new Intent(contexte, MainActivity.class).setData(Uri.parse("https://app.example/")).addFlags(335544320);
        F0.i.d(intent, "addFlags(...)");
        // Request code 1 with these flags means a later call reuses the same PendingIntent slot
        // rather than stacking new ones.
        PendingIntent activity = PendingIntent.getActivity(contexte, 1, intent, 201326592);
        ArrayList actions = new ArrayList();
        ArrayList extraItems = new ArrayList();
        ArrayList invisibleActions = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList people = new ArrayList();
        notification.icon = 2131230820;
        String title = contexte.getString(2131623964);
        CharSequence titleText = title;
        // Title and body are cut to 5120 characters before they reach the builder. A null title is
        // passed through unchanged.
        if (title != null && title.length() > 5120) {
            titleText = title.subSequence(0, 5120);
        }
        CharSequence contentText = text;
        if (text.length() > 5120) {
            contentText = text.subSequence(0, 5120);
        }
        // Sets bit 16 (auto-cancel) and clears bit 8 (only-alert-once). The builder call below
        // reads both bits back.
        notification.flags |= 16;
        notification.flags &= -9;
        new ArrayList();
        Bundle savedExtras = new Bundle();
        Notification.Builder builder = r.k_2.a(contexte, "nouveaux");
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0).setAutoCancel((notification.flags & 16) != 0).setDefaults(notification.defaults).setContentTitle(titleText).setContentText(contentText).setContentInfo(null).setContentIntent(activity).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & 128) != 0).setNumber(0).setProgress(0, 0, false);
        r.i.b(builder, null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        Iterator iterator = actions.iterator();
        // The actions list is always empty here, so this branch never runs. The throw only marks a
        // path that has no item handling.
        if (iterator.hasNext()) {
            F0.h_2.d(iterator.next());
            throw null;
        }
        builder.setShowWhen(true);
        r.g_2.i(builder, false);
        r.g_2.g(builder, null);
        r.g_2.j(builder, null);
        r.g_2.h(builder, false);
        r.h_2.b(builder, "email");
        r.h_2.c(builder, 0);
        r.h_2.f(builder, 0);
        r.h_2.d(builder, null);
        r.h_2.e(builder, notification.sound, notification.audioAttributes);
        if (!people.isEmpty()) {
            Iterator personIterator = people.iterator();
            while (true) {
                if (!personIterator.hasNext()) {
                    break;
                }
                r.h_2.a(builder, (String) personIterator.next());
            }
        }
        Bundle builderExtras;
        // Car extension extras are built only when invisible actions exist. Otherwise the builder
        // extras stay null.
        if (invisibleActions.size() > 0) {
            builderExtras = new Bundle();
            Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActionsBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                F0.h_2.d(invisibleActions.get(0));
                new Bundle();
                throw null;
            }
            carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            savedExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        } else {
            builderExtras = null;
        }
        builder.setExtras(builderExtras);
        r.j_2.e(builder, null);
        r.k_2.b(builder, 0);
        r.k_2.e(builder, null);
        r.k_2.f(builder, null);
        r.k_2.g(builder, 0L);
        r.k_2.d(builder, 0);
        // The channel id "nouveaux" is not empty, so this always runs. It clears sound, defaults,
        // lights and vibration so the channel's settings apply instead.
        if (!TextUtils.isEmpty("nouveaux")) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        Iterator extraIterator = extraItems.iterator();
        if (extraIterator.hasNext()) {
            F0.h_2.d(extraIterator.next());
            throw null;
        }
        r.l_2.a(builder, true);
        r.l_2.b(builder, null);
        Notification builtNotification = builder.build();
        F0.i.d(builtNotification, "build(...)");
        // Every notification from this app is cancelled before posting. As a result only this one,
        // with id 1, remains visible.
        new r.r_2(contexte).a.cancelAll();
        r.r_2 managerCompat = new r.r_2(contexte);
        Bundle notificationExtras = builtNotification.extras;
        NotificationManager notificationManager = managerCompat.a;
        // This is the normal path: the notification is posted directly with id 1. The side-channel
        // path hands it to a shared handler and cancels id 1 in the system manager instead.
        if (notificationExtras == null || !notificationExtras.getBoolean("android.support.useSideChannel")) {
            notificationManager.notify(null, 1, builtNotification);
        } else {
            r.n_2 task = new r.n_2(contexte.getPackageName(), builtNotification);
            // The side-channel handler is created once, lazily, under the shared lock so
            // concurrent callers don't create two.
            synchronized (r.r_2.e) {
                if (r.r_2.f == null) {
                    r.r_2.f = new r.q_2(contexte.getApplicationContext());
                }
                r.r_2.f.b_3.obtainMessage(0, task).sendToTarget();
            }
            notificationManager.cancel(null, 1);
        }
    }

    /**
     * Returns TRUE for the stored value "oui", FALSE for "non", and null when nothing is stored or
     * the value is unrecognised. Callers treat null as no decision made yet.
     */
    public static Boolean getConsent(Context contexte) {
        F0.i.e(contexte, "contexte");
        String string = contexte.getSharedPreferences("hors_ligne", 0).getString("accord", null);
        if (string != null) {
            switch (string.hashCode()) {
                // These are the String hash codes of "non" and "oui". The equals check still
                // guards against hash collisions.
                case 109261:
                    if (string.equals("non")) {
                        return Boolean.FALSE;
                    }
                    break;
                case 110403:
                    if (string.equals("oui")) {
                        return Boolean.TRUE;
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Reuses the AES key under the fixed alias if one exists; otherwise it generates a 256-bit
     * AES/GCM key in the Android keystore. If the alias holds a non-secret key, it is treated as
     * absent and a new key is generated under that alias.
     */
    public static SecretKey loadOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey("ralvotec-hors-ligne", null);
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 is encrypt and decrypt combined. The mode and padding must match the
        // "AES/GCM/NoPadding" transformation used to read and write the file.
        keyGenerator.init(new KeyGenParameterSpec.Builder("ralvotec-hors-ligne", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        SecretKey generateKey = keyGenerator.generateKey();
        F0.i.d(generateKey, "generateKey(...)");
        return generateKey;
    }

    /**
     * Encrypts the JSON with a fresh IV from the cipher and writes the result to a temporary file.
     * It then renames that file over the real one, so a reader never sees a half-written store.
     */
    public static void writeEncrypted(Context contexte, JSONObject json) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is ENCRYPT_MODE. Without an explicit parameter spec, the keystore generates a new
        // IV on each call.
        instance.init(1, loadOrCreateKey());
        String text = json.toString();
        F0.i.d(text, "toString(...)");
        byte[] bytes = text.getBytes(M0.a_2.a);
        F0.i.d(bytes, "getBytes(...)");
        byte[] encrypted = instance.doFinal(bytes);
        File file = new File(contexte.getFilesDir(), "hors_ligne.bin.tmp");
        byte[] iv = instance.getIV();
        F0.i.d(iv, "getIV(...)");
        F0.i.b(encrypted);
        // File layout: IV followed by the ciphertext
        int length = iv.length;
        int encryptedLength = encrypted.length;
        // For example, a 12-byte IV plus a 100-byte ciphertext gives a 112-byte output. The IV
        // occupies bytes 0 to 11.
        byte[] output = Arrays.copyOf(iv, length + encryptedLength);
        System.arraycopy(encrypted, 0, output, length, encryptedLength);
        F0.i.b(output);
        m0.f_2.F(file, output);
        // The result of renameTo is not checked. If the rename fails, the temporary file stays
        // behind and the previous store is kept.
        file.renameTo(new File(contexte.getFilesDir(), "hors_ligne.bin"));
    }

    /**
     * Enqueues a periodic check every 15 minutes, which is WorkManager's minimum, under a unique
     * name. Policy 2 applies if a check is already queued under that name.
     */
    public static void scheduleVerification(Context contexte) {
        F0.i.e(contexte, "contexte");
        Q.p_2 requestBuilder = new d0.t_2(Nouveautes.Verificateur.class, 1);
        TimeUnit timeUnit = TimeUnit.MINUTES;
        F0.i.e(timeUnit, "repeatIntervalTimeUnit");
        long millis = timeUnit.toMillis(15L);
        m0.o_2 workSpec = (m0.o_2) requestBuilder.b;
        workSpec.getClass();
        if (millis < 900000) {
            d0.r_2.d().g(m0.o_2.x, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        // Both interval and flex are clamped up to 900000 ms, which is 15 minutes. With 15 minutes
        // requested, both stay at 900000.
        long interval = millis < 900000 ? 900000L : millis;
        long flex = millis < 900000 ? 900000L : millis;
        if (interval < 900000) {
            d0.r_2.d().g(m0.o_2.x, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        if (interval < 900000) {
            interval = 900000;
        }
        workSpec.h = interval;
        if (flex < 300000) {
            d0.r_2.d().g(m0.o_2.x, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flex > workSpec.h) {
            d0.r_2.d().g(m0.o_2.x, "Flex duration greater than interval duration; Changed to " + interval);
        }
        long maxFlex = workSpec.h;
        long minFlex = 300000;
        // Flex must lie between 300000 ms and the interval. An interval below 5 minutes leaves an
        // empty range, so that case throws.
        if (300000 > maxFlex) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maxFlex + " is less than minimum " + minFlex + '.');
        }
        if (flex < 300000) {
            flex = 300000;
        } else if (flex > maxFlex) {
            flex = maxFlex;
        }
        workSpec.i_2 = flex;
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Set set = u0.p_2.b;
        int size = linkedHashSet.size();
        if (size != 0) {
            if (size != 1) {
                LinkedHashSet copy = new LinkedHashSet(u0.r_2.J(linkedHashSet.size()));
                set = copy;
                u0.f_2.K(linkedHashSet, copy);
            } else {
                set = Collections.singleton(linkedHashSet instanceof List ? ((List) linkedHashSet).get(0) : linkedHashSet.iterator().next());
                F0.i.d(set, "singleton(...)");
            }
        }
        ((m0.o_2) requestBuilder.b).j = new d0.d_2(2, false, false, false, false, -1L, -1L, set);
        d0.z_2 request = (d0.z_2) requestBuilder.b();
        e0.s_2 workManager = e0.s_2.G(contexte);
        new e0.n_2(workManager, "verifier-les-nouveautes", 2, Collections.singletonList(request)).D();
    }

    /**
     * Runs NewsChecker on the dispatcher and switches context only when needed. It returns either
     * the result or COROUTINE_SUSPENDED.
     */
    public static Object runSuspending(Context contexte, VerifierContinuation verifierContinuation) throws Throwable {
        U0.c_2 dispatcher = N0.B_2.b;
        L_2 completedState = null;
        NewsChecker newsChecker = new NewsChecker(contexte, null);
        w0.i callerContext = verifierContinuation.c;
        F0.i.b(callerContext);
        Boolean fork = Boolean.FALSE;
        dispatcher.getClass();
        w0.i newContext;
        if (!fork) {
            newContext = callerContext.n(dispatcher);
        } else {
            newContext = N0.v_2.d(callerContext, dispatcher, false);
        }
        O_2 job = (O_2) newContext.g(N0.s_2.c);
        // If the target context's job is already cancelled, its cancellation exception is thrown
        // before any work starts.
        if (job != null && !job.b()) {
            throw ((X_2) job).C();
        }
        Object result;
        // Runs in place when the context is unchanged. A different dispatcher goes through the
        // dispatched path. When only the context elements differ, it runs undispatched with those
        // elements installed.
        if (newContext == callerContext) {
            S0.u_2 scopeCoroutine = new S0.u_2(newContext, verifierContinuation);
            result = V0.b_2.G(scopeCoroutine, scopeCoroutine, newsChecker);
        } else {
            w0.e interceptorKey = w0.e.b;
            if (!F0.i.a(newContext.g(interceptorKey), callerContext.g(interceptorKey))) {
                N0.z_2 dispatched = new N0.z_2(newContext, verifierContinuation);
                m0.f_2.D(newsChecker, dispatched, dispatched);
                // Suspend unless the coroutine has already completed
                AtomicIntegerFieldUpdater stateUpdater;
                // Moves the state from 0 to 1 to mark this call as suspended. State 2 means the
                // coroutine already finished, so its result is returned, or its exception
                // rethrown, without suspending.
                do {
                    stateUpdater = N0.z_2.f;
                    int state = stateUpdater.get(dispatched);
                    if (state != 0) {
                        if (state != 2) {
                            throw new IllegalStateException("Already suspended".toString());
                        }
                        result = dispatched.F();
                        if (result instanceof L_2) {
                            completedState = (L_2) result;
                        }
                        if (completedState != null) {
                            K_2 inner = completedState.a;
                            if (inner != null) {
                                result = inner;
                            }
                        }
                        if (result instanceof N0.l_2) {
                            throw ((N0.l_2) result).a;
                        }
                        return result;
                    }
                } while (!stateUpdater.compareAndSet(dispatched, 0, 1));
                return x0.a_2.COROUTINE_SUSPENDED;
            }
            g0_2 undispatched = new g0_2(newContext, verifierContinuation);
            w0.i coroutineContext = undispatched.d;
            // Context elements are installed for the undispatched run and always restored in
            // finally, even if the block throws.
            Object previousState = S0.a_2.m(coroutineContext, null);
            try {
                result = V0.b_2.G(undispatched, undispatched, newsChecker);
            } finally {
                S0.a_2.h(coroutineContext, previousState);
            }
        }
        return result;
    }

    /**
     * Does nothing unless consent is explicitly TRUE. A null or FALSE consent leaves the store
     * untouched.
     */
    public final synchronized void appendMessages(Context contexte, org.json.JSONObject liste) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        F0.i.e(contexte, "contexte");
        F0.i.e(liste, "liste");
        if (!F0.i.a(getConsent(contexte), Boolean.TRUE)) {
            return;
        }
        // Existing fields are kept. The account, list and update time are replaced; a missing
        // message array is stored as an empty one.
        org.json.JSONObject stored = readOffline(contexte);
        if (stored == null) {
            stored = new org.json.JSONObject();
        }
        stored.put("compte", liste.optString("compte"));
        org.json.JSONArray messages = liste.optJSONArray("messages");
        if (messages == null) {
            messages = new org.json.JSONArray();
        }
        stored.put("liste", messages);
        stored.put("maj", System.currentTimeMillis());
        writeEncrypted(contexte, stored);
    }

    /**
     * Returns null when the file is missing. Any read, key or decryption failure, or bad JSON,
     * deletes the file and returns null, so a corrupt or unreadable store is discarded rather than
     * retried.
     */
    public final synchronized JSONObject readOffline(Context contexte) {
        JSONObject jSONObject;
        F0.i.e(contexte, "contexte");
        File file = new File(contexte.getFilesDir(), "hors_ligne.bin");
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = m0.f_2.x(file);
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKey key = loadOrCreateKey();
            // The first 12 bytes hold the GCM IV
            a.a_2.k(12, bytes.length);
            byte[] iv = Arrays.copyOfRange(bytes, 0, 12);
            F0.i.d(iv, "copyOfRange(...)");
            // Mode 2 is DECRYPT_MODE. The 128-bit tag length is checked on doFinal, and doFinal
            // fails if any byte was altered.
            instance.init(2, key, new GCMParameterSpec(128, iv));
            int length = bytes.length;
            a.a_2.k(length, bytes.length);
            // The ciphertext runs from byte 12 to the end. For a 112-byte file, that is 100 bytes
            // including the tag.
            byte[] cipherText = Arrays.copyOfRange(bytes, 12, length);
            F0.i.d(cipherText, "copyOfRange(...)");
            byte[] plain = instance.doFinal(cipherText);
            F0.i.d(plain, "doFinal(...)");
            Charset charset = M0.a_2.a;
            jSONObject = new org.json.JSONObject(new String(plain, charset));
        } catch (Exception unused) {
            file.delete();
            jSONObject = null;
        }
        return jSONObject;
    }
}
