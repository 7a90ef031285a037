package cloud.ralvotec.android;

import static cloud.ralvotec.android.MainActivityTest.HOME;
import static cloud.ralvotec.android.MainActivityTest.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Files in and out of MainActivity: downloads, files posted by the page, file chooser, sharing. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    MainActivity activity;
    WebView web;
    ShadowDownloadManager downloads;

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.web);
        downloads = shadowOf(activity.getSystemService(DownloadManager.class));
    }

    @Test
    public void anApiLinkIsQueuedWithTheSessionAndTheAppsUserAgent() {
        CookieManager.getInstance().setCookie(HOME, "session=abc");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(HOME + "/api/pieces/3/facture.pdf", true));
        DownloadManager.Request request = downloads.getRequest(0);
        ShadowDownloadManager.ShadowRequest queued = shadowOf(request);
        assertEquals(HOME + "/api/pieces/3/facture.pdf", queued.getUri().toString());
        assertEquals("facture.pdf", queued.getTitle());
        assertTrue(queued.getDestination().getPath().endsWith("/Download/RalvoTec/facture.pdf"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, queued.getNotificationVisibility());
        List<Pair<String, String>> headers = queued.getRequestHeaders();
        assertTrue(headers.toString(), headers.contains(Pair.create("Cookie", "session=abc")));
        assertTrue(headers.contains(Pair.create("User-Agent", web.getSettings().getUserAgentString())));
    }

    @Test
    public void webViewDownloadsAreQueuedForTheAppsOwnOriginOnly() {
        shadowOf(web).getDownloadListener().onDownloadStart(HOME + "/api/fichiers/12", "ua",
                "attachment; filename=\"rap:port.pdf\"", "application/pdf", 10);
        assertEquals(1, downloads.getRequestCount());
        assertEquals("rap_port.pdf", shadowOf(downloads.getRequest(0)).getTitle());

        shadowOf(web).getDownloadListener().onDownloadStart("https://ailleurs.example/a.pdf", "ua", null, "application/pdf", 10);
        assertEquals(1, downloads.getRequestCount());

        shadowOf(web).getDownloadListener().onDownloadStart("blob:" + HOME + "/1234", "ua", null, "text/plain", 10);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("ralvotecAndroid.postMessage"));
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void aFileReadByThePageIsSavedInDownloads() throws Exception {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), written);
        String json = new JSONObject().put("nom", "../notes/avril.txt").put("type", "")
                .put("donnees", Base64.encodeToString("bonjour".getBytes(), Base64.NO_WRAP)).toString();
        b0.b_2.post(web, "ralvotecAndroid", HOME, true, json);
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("_notes_avril.txt", values.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("application/octet-stream", values.getAsString(MediaStore.Downloads.MIME_TYPE));
        assertEquals("Download/RalvoTec", values.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertEquals("bonjour", written.toString());
        assertEquals(activity.getString(R.string.telechargement_enregistre, "_notes_avril.txt"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageFileErrors() throws Exception {
        b0.b_2.post(web, "ralvotecAndroid", HOME, true, "{\"erreur\":\"trop gros\"}");
        assertEquals(activity.getString(R.string.telechargement_trop_gros), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        b0.b_2.post(web, "ralvotecAndroid", HOME, true, "{\"nom\":\"a.bin\",\"donnees\":\"A\"}");
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new NoRows());
        b0.b_2.post(web, "ralvotecAndroid", HOME, true, "{\"nom\":\"a.bin\",\"donnees\":\"AAAA\"}");
        assertEquals(activity.getString(R.string.telechargement_rate), ShadowToast.getTextOfLatestToast());
    }

    /** A media store that saves nothing. */
    static final class NoRows extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The WebView provider's reading of a picker's answer (no WebView provider here). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void theFileChooserAnswersThePage() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        ValueCallback<Uri[]> first = value -> answers.add(value == null ? "null" : value);
        ValueCallback<Uri[]> second = value -> answers.add(value);
        assertTrue(chrome.onShowFileChooser(web, first, new Params()));
        assertTrue(chrome.onShowFileChooser(web, second, new Params()));
        assertEquals("null", answers.get(0));

        shadowOf(activity).getNextStartedActivityForResult();
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        Uri picked = Uri.parse("content://fichiers/7");
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(1));
        assertNull(activity.fileCallback);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(web, first, new Params()));
        assertNull(activity.fileCallback);
    }

    static final class Params extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }

    @Test
    public void aShareIsReadWithinItsBudgetAndHandedToTheComposeForm() throws Exception {
        Uri small = Uri.parse("content://partage/notes.txt");
        Uri huge = Uri.parse("content://partage/film.mkv");
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "s".repeat(400))
                .putExtra(Intent.EXTRA_TEXT, "Voici")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(
                        small, huge, Uri.parse("file:///sdcard/secret.txt"))));
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(small, new ByteArrayInputStream("abc".getBytes()));
        resolver.registerInputStreamSupplier(huge, Zeros::new);
        activity.onNewIntent(share);
        long end = System.currentTimeMillis() + 5000;
        while (activity.pendingShare == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        JSONObject pending = activity.pendingShare;
        assertEquals(300, pending.getString("sujet").length());
        assertEquals("Voici", pending.getString("texte"));
        assertEquals(1, pending.getJSONArray("fichiers").length());
        assertEquals("YWJj", pending.getJSONArray("fichiers").getJSONObject(0).getString("donnees"));
        assertEquals("[\"film.mkv\",\"secret.txt\"]", pending.getJSONArray("refuses").toString());
        assertEquals(activity.getString(R.string.partage_refuses, "film.mkv, secret.txt"), ShadowToast.getTextOfLatestToast());

        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("send-form"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("window.__ralvotecPartage({"));
        assertNull(activity.pendingShare);
    }

    /** 21 MiB of zeros, read without holding them. */
    static final class Zeros extends InputStream {
        int left = 21 * 1024 * 1024;
        public int read() { return left-- > 0 ? 0 : -1; }
        public int read(byte[] b, int off, int len) {
            if (left <= 0) return -1;
            int n = Math.min(len, left);
            left -= n;
            return n;
        }
    }
}
