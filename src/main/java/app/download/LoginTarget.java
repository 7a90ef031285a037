package app.download;

/**
 * An https sign-in host that refuses an embedded WebView: the app explains it in a dialog.
 */
public final class LoginTarget implements DownloadTarget {
    /**
     * The only instance, since the constructor is private, so targets can be compared by identity.
     */
    public static final LoginTarget INSTANCE = new LoginTarget();

    private LoginTarget() {
    }
}
