/*
 * Classifies a link relative to the app's base address and, for backend API paths, derives a file
 * name to save under. resolve parses both addresses, then checks in order: same scheme, host and
 * port as the base (internal, or a file download under /api/), https to one of trustedHosts
 * (login), a scheme in safeSchemes (external), and refuses everything else. sanitizeFileName
 * cleans the names produced for downloads. Both sets are built once in the static initializer and
 * are only read afterwards.
 */
package app.download;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DownloadResolver {

    public static final DownloadResolver INSTANCE;
    public static final Set safeSchemes;
    public static final Set trustedHosts;

    public static DownloadTarget resolve(DownloadResolver resolver, String adresse, String base) {
        Intrinsics.checkNotNullParameter(adresse, "adresse");
        Intrinsics.checkNotNullParameter(base, "base");

        // An address that fails to parse is refused, while a malformed base is rethrown unchecked,
        // so callers must pass a valid base.
        URI uri;
        try {
            uri = new URI(adresse);
        }
        catch(Exception ignored) {
            return RefusedTarget.INSTANCE;
        }

        URI baseUri;
        try {
            baseUri = new URI(base);
        }
        catch(URISyntaxException ex) {
            throw DownloadResolver.rethrow(ex);
        }
        String scheme = uri.getScheme();
        // A relative address has no scheme and falls straight through to refusal.
        if(scheme != null) {
            String lowerScheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
            if(lowerScheme.equals(baseUri.getScheme())) {
                String host = uri.getHost();
                String baseHost = baseUri.getHost();
                if(host == null ? baseHost == null : host.equalsIgnoreCase(baseHost)) {
                    if(uri.getPort() == baseUri.getPort()) {
                        // The raw path keeps percent escapes, so file names taken from it are not
                        // decoded.
                        String path = uri.getRawPath();
                        if(path == null) {
                            path = "";
                        }

                        if(path.startsWith("/api/")) {
                            String stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmm").format(LocalDateTime.now());
                            String fileName;
                            if(path.startsWith("/api/sauvegarde/fichier/")) {
                                // Backup files always get a dated zip name, e.g.
                                // ralvotec-sauvegarde-2024-01-05-0930.zip.
                                fileName = "ralvotec-sauvegarde-" + stamp + ".zip";
                            }
                            else {
                                // Trailing slashes are dropped first, so /api/export/ yields the
                                // segment export, which has no dot and therefore gets the
                                // ralvotec- plus stamp name.
                                String trimmedPath = StringsKt.trimEnd(path, '/');
                                String lastSegment = StringsKt.substringAfterLast(trimmedPath, '/', trimmedPath);
                                // a segment without a dot gets a dated default name
                                fileName = DownloadResolver.sanitizeFileName(StringsKt.indexOf(lastSegment, '.', 0, false) < 0 ? "ralvotec-" + stamp : lastSegment);
                            }
                            return new FileDownload(fileName);
                        }

                        return InternalTarget.INSTANCE;
                    }
                }
            }

            // Reached for any address that is not same-origin with the base; https links to a
            // trusted sign-in host take precedence over the generic external case below.
            if(lowerScheme.equals("https")) {
                Set set0 = DownloadResolver.trustedHosts;
                String host = uri.getHost();
                String lowerHost;
                if(host != null) {
                    lowerHost = host.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
                }
                else {
                    lowerHost = null;
                }

                if(set0.contains(lowerHost)) {
                    return LoginTarget.INSTANCE;
                }
            }

            if(DownloadResolver.safeSchemes.contains(lowerScheme)) {
                return ExternalTarget.INSTANCE;
            }
        }

        return RefusedTarget.INSTANCE;
    }

    public static String sanitizeFileName(String name) {
        Intrinsics.checkNotNullParameter(name, "nom");
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // pipe and control characters with underscores; for example ../a:b.txt becomes .._a_b.txt,
        // then _a_b.txt once the leading dots are removed.
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String replaced = pattern.matcher(name).replaceAll("_");
        Intrinsics.checkNotNullExpressionValue(replaced, "replaceAll(...)");
        String trimmed = StringsKt.trim(replaced).toString();
        // drop leading dots
        int start = 0;
        while(start < trimmed.length() && trimmed.charAt(start) == '.') {
            start++;
        }
        // The 120-character cap applies after trimming and dot removal; if nothing is left, the
        // fixed fallback name is returned.
        String s2 = StringsKt.take(trimmed.substring(start), 120);
        return s2.length() == 0 ? "ralvotec-fichier" : s2;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declaring a RuntimeException return lets the caller write throw rethrow(ex), so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }

    static {
        INSTANCE = new DownloadResolver();
        safeSchemes = SetsKt.setOf(new String[]{"https", "mailto", "tel"});
        trustedHosts = SetsKt.setOf(new String[]{"accounts.google.com", "login.microsoftonline.com", "login.live.com"});
    }
}
