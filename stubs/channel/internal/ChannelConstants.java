// Stand-in for a kotlinx.coroutines channel internal (not served here): only the members this project's files call.
package channel.internal;

/** The segment size and the cell-state markers of a segmented channel. */
public final class ChannelConstants {
    private ChannelConstants() {
    }

    /**
     * Fixed; kotlinx takes it from a system property, default 32.
     */
    public static final int SEGMENT_SIZE = 32;

    public static final Object BUFFERED = marker("BUFFERED");
    public static final Object RESUMING_BY_RCV = marker("S_RESUMING_BY_RCV");
    public static final Object RESUMING_BY_EB = marker("RESUMING_BY_EB");
    public static final Object DONE_RCV = marker("DONE_RCV");
    public static final Object INTERRUPTED_SEND = marker("INTERRUPTED_SEND");
    public static final Object INTERRUPTED_RCV = marker("INTERRUPTED_RCV");
    public static final Object CHANNEL_CLOSED = marker("CHANNEL_CLOSED");

    /** A marker compared by identity, printed by name. */
    private static Object marker(String name) {
        return new Object() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
