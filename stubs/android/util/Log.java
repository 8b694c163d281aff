// Stand-in for the host's Log: there is no device log, so each entry is kept for a test to read.
package android.util;

import java.util.ArrayList;
import java.util.List;

public final class Log {
    /** One entry a call: the tag, the message and the throwable (or null). */
    public static final List<Object[]> entries = new ArrayList<>();

    public static int d(String tag, String msg) {
        entries.add(new Object[] {tag, msg, null});
        // Returns 0, unlike Android, which returns the number of bytes written.
        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        entries.add(new Object[] {tag, msg, tr});
        return 0;
    }
}
