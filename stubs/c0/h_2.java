// Stand-in for AndroidX WebKit's JavaScriptReplyProxy (not served here): a keeps what the app
// posts back to the page.
package c0;

import java.util.ArrayList;
import java.util.List;

public final class h_2 {
    public final Port a = new Port();

    public static final class Port {
        public final List<String> messages = new ArrayList<>();

        public final void postMessage(String message) {
            messages.add(message);
        }
    }
}
