package app.download;

/**
 * One of the app's own pages: the WebView loads it itself.
 */
public final class InternalTarget implements DownloadTarget {
    /**
     * The only instance, since the constructor is private, so targets can be compared by identity.
     */
    public static final InternalTarget INSTANCE = new InternalTarget();

    private InternalTarget() {
    }
}
