package app.download;

/**
 * Any other address: the link is dropped.
 */
public final class RefusedTarget implements DownloadTarget {
    /**
     * The only instance, since the constructor is private, so targets can be compared by identity.
     */
    public static final RefusedTarget INSTANCE = new RefusedTarget();

    private RefusedTarget() {
    }
}
