/*
 * Keeps an encrypted offline copy of the message list and drives the new-message notification and
 * its periodic check. appendMessages is gated by the "accord" consent that getConsent reads; it
 * merges the latest list into what readOffline decrypts and passes the result to writeEncrypted.
 * Both encryption and decryption use the AES-GCM key that loadOrCreateKey fetches or creates in
 * the Android Keystore. The stored file is the GCM IV followed by the ciphertext, and a file that
 * fails to read back is deleted. scheduleVerification queues a 15-minute background job for
 * Nouveautes.Verificateur, and runSuspending runs a NewsChecker check on the IO dispatcher.
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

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
import cloud.ralvotec.android.R;

import content.ContextCompat;

import java.io.File;
import java.io.IOException;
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineStore {

    /**
     * appendMessages and readOffline are synchronized instance methods, so calls made through this
     * shared instance run one at a time. This keeps appendMessages' read, merge and write from
     * interleaving with another read.
     */
    public static final OfflineStore INSTANCE = new OfflineStore();

    public static final void showNotification(Context contexte, boolean alternateText) {
        // A non-zero result means POST_NOTIFICATIONS is not granted; the method then returns
        // without posting or cancelling anything.
        if (ContextCompat.checkSelfPermission(contexte, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        String text = contexte.getString(alternateText ? R.string.notification_texte_suspect : R.string.notification_texte);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        // The tap target opens MainActivity with this data URI; the flag values are passed through
        // unchanged.
        Intent intent = new Intent(contexte, MainActivity.class).setData(Uri.parse("https://messagerie.example/")).addFlags(335544320);
        Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
        PendingIntent activity = PendingIntent.getActivity(contexte, 1, intent, 201326592);
        ArrayList actions = new ArrayList();
        ArrayList extraItems = new ArrayList();
        ArrayList invisibleActions = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList people = new ArrayList();
        notification.icon = R.drawable.ic_notification;
        String title = contexte.getString(R.string.notification_titre);
        CharSequence titleText = title;
        // Title and text are cut to their first 5120 characters, so a longer string is shortened
        // rather than passed whole to the builder.
        if (title != null && title.length() > 5120) {
            titleText = title.subSequence(0, 5120);
        }
        CharSequence contentText = text;
        if (text.length() > 5120) {
            contentText = text.subSequence(0, 5120);
        }
        // Bit 16 is what setAutoCancel reads below and bit 8 is what setOnlyAlertOnce reads, so
        // the notification is dismissed when tapped and alerts every time it is posted.
        notification.flags |= 16;
        notification.flags &= -9;
        Bundle savedExtras = new Bundle();
        // The notification is posted on the "nouveaux" channel, which must exist for it to be
        // shown on versions that use channels.
        Notification.Builder builder = new Notification.Builder(contexte, "nouveaux");
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0).setAutoCancel((notification.flags & 16) != 0).setDefaults(notification.defaults).setContentTitle(titleText).setContentText(contentText).setContentInfo(null).setContentIntent(activity).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & 128) != 0).setNumber(0).setProgress(0, 0, false);
        builder.setLargeIcon((android.graphics.drawable.Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        Iterator iterator = actions.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            throw null;
        }
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        // The "email" category and default visibility let the system treat the notification like
        // other incoming mail.
        builder.setCategory("email");
        builder.setColor(0);
        builder.setVisibility(0);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);
        if (!people.isEmpty()) {
            Iterator personIterator = people.iterator();
            while (true) {
                if (!personIterator.hasNext()) {
                    break;
                }
                builder.addPerson((String) personIterator.next());
            }
        }
        Bundle builderExtras;
        // With the invisible-actions list empty as built here, the else branch runs and the
        // builder's extras stay null.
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
                invisibleActions.get(0);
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
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(0);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(0);
        // Because the channel id is non-empty, per-notification sound, defaults, lights and
        // vibration are cleared, leaving those effects to the channel's settings.
        if (!TextUtils.isEmpty("nouveaux")) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        Iterator extraIterator = extraItems.iterator();
        if (extraIterator.hasNext()) {
            extraIterator.next();
            throw null;
        }
        builder.setAllowSystemGeneratedContextualActions(true);
        builder.setBubbleMetadata(null);
        Notification builtNotification = builder.build();
        Intrinsics.checkNotNullExpressionValue(builtNotification, "build(...)");
        // Cancelling all of this app's notifications first leaves only the one about to be posted
        // with id 1.
        new r.r_2(contexte).a.cancelAll();
        r.r_2 managerCompat = new r.r_2(contexte);
        Bundle notificationExtras = builtNotification.extras;
        NotificationManager notificationManager = managerCompat.a;
        // Without the useSideChannel extra, the notification is posted directly with no tag and id
        // 1, replacing any earlier one with that id.
        if (notificationExtras == null || !notificationExtras.getBoolean("android.support.useSideChannel")) {
            notificationManager.notify(null, 1, builtNotification);
        } else {
            r.n_2 task = new r.n_2(contexte.getPackageName(), builtNotification);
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
     * Returns a tri-state value: TRUE for "oui", FALSE for "non", and null when no answer is
     * stored or the value is anything else. The hashCode switch only narrows the candidates;
     * equals decides the match.
     */
    public static Boolean getConsent(Context contexte) {
        Intrinsics.checkNotNullParameter(contexte, "contexte");
        String string = contexte.getSharedPreferences("hors_ligne", 0).getString("accord", null);
        if (string != null) {
            switch (string.hashCode()) {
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
     * Returns the existing key under the alias "ralvotec-hors-ligne" if the keystore holds a
     * SecretKey there. Otherwise it generates a 256-bit AES key restricted to GCM with no padding,
     * and purpose 3 allows both encryption and decryption. The keystore keeps the generated key
     * under the alias, so later calls find it instead of creating a new one.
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
        keyGenerator.init(new KeyGenParameterSpec.Builder("ralvotec-hors-ligne", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        SecretKey generateKey = keyGenerator.generateKey();
        Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");
        return generateKey;
    }

    public static void writeEncrypted(Context contexte, JSONObject json) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // No IV is passed to init, so the keystore cipher generates a fresh one for each write,
        // which getIV reads back below.
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        instance.init(1, loadOrCreateKey());
        String text = json.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // GCM appends its 128-bit authentication tag to the ciphertext. For example, 500 bytes of
        // UTF-8 JSON encrypt to 516 bytes.
        byte[] encrypted = instance.doFinal(bytes);
        File file = new File(contexte.getFilesDir(), "hors_ligne.bin.tmp");
        byte[] iv = instance.getIV();
        Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
        Intrinsics.checkNotNull(encrypted);
        // File layout: IV followed by the ciphertext
        int length = iv.length;
        int encryptedLength = encrypted.length;
        // The buffer is sized for IV plus ciphertext. With a 12-byte IV and 516 bytes of
        // ciphertext, the file is 528 bytes, and readOffline splits it at byte 12.
        byte[] output = Arrays.copyOf(iv, length + encryptedLength);
        System.arraycopy(encrypted, 0, output, length, encryptedLength);
        Intrinsics.checkNotNull(output);
        // Writing to the .tmp file first and renaming only after the whole buffer is written means
        // hors_ligne.bin is only replaced by a complete file.
        FilesKt.writeBytes(file, output);
        file.renameTo(new File(contexte.getFilesDir(), "hors_ligne.bin"));
    }

    /**
     * Builds a periodic request for Nouveautes.Verificateur with a 15-minute interval. Traced
     * through the checks, 15 minutes is 900000 ms, equal to the minimum, so the interval stays
     * 900000. The flex starts equal to the interval and is clamped into [300000, interval], so it
     * also stays 900000.
     */
    public static void scheduleVerification(Context contexte) {
        Intrinsics.checkNotNullParameter(contexte, "contexte");
        Q.p_2 requestBuilder = new d0.t_2(Nouveautes.Verificateur.class, 1);
        TimeUnit timeUnit = TimeUnit.MINUTES;
        Intrinsics.checkNotNullParameter(timeUnit, "repeatIntervalTimeUnit");
        long millis = timeUnit.toMillis(15L);
        m0.o_2 workSpec = (m0.o_2) requestBuilder.b;
        if (millis < 900000) {
            d0.r_2.d().g(m0.o_2.x, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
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
        Set set = SetsKt.emptySet();
        int size = linkedHashSet.size();
        if (size != 0) {
            if (size != 1) {
                LinkedHashSet copy = new LinkedHashSet(MapsKt.mapCapacity(linkedHashSet.size()));
                set = copy;
                CollectionsKt.toCollection(linkedHashSet, copy);
            } else {
                set = Collections.singleton(linkedHashSet instanceof List ? ((List) linkedHashSet).get(0) : linkedHashSet.iterator().next());
                Intrinsics.checkNotNullExpressionValue(set, "singleton(...)");
            }
        }
        // The constraint set passed here is empty, because the source set never gets any elements.
        workSpec.j = new d0.d_2(2, false, false, false, false, -1L, -1L, set);
        d0.z_2 request = (d0.z_2) requestBuilder.b();
        e0.s_2 workManager = e0.s_2.G(contexte);
        // The unique name "verifier-les-nouveautes" ties repeated calls to one named job instead
        // of creating a new job each time.
        new e0.n_2(workManager, "verifier-les-nouveautes", 2, Collections.singletonList(request)).D();
    }

    /**
     * Runs NewsChecker on the IO dispatcher. It returns either the result or COROUTINE_SUSPENDED.
     */
    public static Object runSuspending(Context contexte, VerifierContinuation verifierContinuation) throws Throwable {
        // The NewsChecker is built on the caller's thread. Only its check runs on the IO
        // dispatcher, and the boolean it returns is boxed as the coroutine's result.
        NewsChecker newsChecker = new NewsChecker(contexte);
        return BuildersKt.withContext(Dispatchers.getIO(),
            (scope, continuation) -> Boolean.valueOf(newsChecker.check()), verifierContinuation);
    }

    public final synchronized void appendMessages(Context contexte, org.json.JSONObject liste) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Intrinsics.checkNotNullParameter(contexte, "contexte");
        Intrinsics.checkNotNullParameter(liste, "liste");
        // Consent must be explicitly TRUE; an undecided (null) or declined answer returns without
        // reading or writing anything.
        if (!Intrinsics.areEqual(getConsent(contexte), Boolean.TRUE)) {
            return;
        }
        // Starting from the decrypted previous copy keeps any other keys already stored. A missing
        // or unreadable file makes readOffline return null, so a fresh object is used.
        org.json.JSONObject stored = readOffline(contexte);
        if (stored == null) {
            stored = new org.json.JSONObject();
        }
        stored.put("compte", liste.optString("compte"));
        // A missing "messages" array stores an empty list, so the offline copy is cleared rather
        // than left with stale messages.
        org.json.JSONArray messages = liste.optJSONArray("messages");
        if (messages == null) {
            messages = new org.json.JSONArray();
        }
        stored.put("liste", messages);
        // "maj" records the write time in epoch milliseconds. Errors from writeEncrypted propagate
        // to the caller, and the previous file stays in place.
        stored.put("maj", System.currentTimeMillis());
        writeEncrypted(contexte, stored);
    }

    /**
     * Returns null when hors_ligne.bin does not exist. Any failure while reading, deriving the
     * key, decrypting or parsing deletes the file and returns null. Causes include a file shorter
     * than 12 bytes, a key replaced in the keystore, a failed authentication tag, or malformed
     * JSON.
     */
    public final synchronized JSONObject readOffline(Context contexte) {
        JSONObject jSONObject;
        Intrinsics.checkNotNullParameter(contexte, "contexte");
        File file = new File(contexte.getFilesDir(), "hors_ligne.bin");
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = FilesKt.readBytes(file);
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKey key = loadOrCreateKey();
            // The first 12 bytes hold the GCM IV
            if (12 > bytes.length) throw new IndexOutOfBoundsException("toIndex (12) is greater than size (" + bytes.length + ").");
            byte[] iv = Arrays.copyOfRange(bytes, 0, 12);
            Intrinsics.checkNotNullExpressionValue(iv, "copyOfRange(...)");
            // Mode 2 is decryption, and the 128-bit tag length matches the tag that encryption
            // appended.
            instance.init(2, key, new GCMParameterSpec(128, iv));
            int length = bytes.length;
            if (length > bytes.length) throw new IndexOutOfBoundsException("toIndex (" + length + ") is greater than size (" + bytes.length + ").");
            // The ciphertext runs from byte 12 to the end, including the trailing tag. doFinal
            // checks that tag and throws if the data or key does not match, which the catch below
            // turns into deleting the file.
            byte[] cipherText = Arrays.copyOfRange(bytes, 12, length);
            Intrinsics.checkNotNullExpressionValue(cipherText, "copyOfRange(...)");
            byte[] plain = instance.doFinal(cipherText);
            Intrinsics.checkNotNullExpressionValue(plain, "doFinal(...)");
            jSONObject = new org.json.JSONObject(new String(plain, Charsets.UTF_8));
        } catch (Exception unused) {
            file.delete();
            jSONObject = null;
        }
        return jSONObject;
    }
}
