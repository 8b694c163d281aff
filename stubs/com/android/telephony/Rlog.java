// Stand-in for the host's Rlog: there is no radio log, so each entry is kept for a test to read.
package com.android.telephony;

import java.util.ArrayList;
import java.util.List;

public final class Rlog {
    /** One entry a call: the tag and the message. */
    public static final List<String[]> entries = new ArrayList<>();

    public static int d(String tag, String msg) {
        entries.add(new String[] {tag, msg});
        // Always 0, unlike Android, which returns the bytes written.
        return 0;
    }
}
