package tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;

/**
 * File d'attente des téléchargements : le gestionnaire du système récupère le fichier avec le
 * cookie de session et le User-Agent de l'application, dans Téléchargements/RalvoTec.
 */
public final class Downloader {
    public final Context context;
    public final String userAgent;

    public Downloader(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public final void enqueue(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // getCookie returns null when the URL has no cookies, and the header is then left out.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        // The notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "RalvoTec/" + fileName);
        // The system service does the transfer, and this call returns once the request is queued.
        context.getSystemService(DownloadManager.class).enqueue(request);
    }
}
