/*
 * Common type of resolve's results; RESOLVER exposes the shared resolver instance.
 */
package app.download;

public interface DownloadTarget {
    public static final DownloadResolver RESOLVER =DownloadResolver.INSTANCE;

}
