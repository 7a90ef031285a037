package app.download;

/**
 * A safe address elsewhere (https, mailto, tel): opened by another app.
 */
public final class ExternalTarget implements DownloadTarget {
    /**
     * The only instance, since the constructor is private, so targets can be compared by identity.
     */
    public static final ExternalTarget INSTANCE = new ExternalTarget();

    private ExternalTarget() {
    }
}
