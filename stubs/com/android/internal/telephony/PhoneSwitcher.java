// Stand-in for the host's PhoneSwitcher: the modem commands and log lines it is asked for are kept, not sent.
package com.android.internal.telephony;

import java.util.ArrayList;
import java.util.List;

public class PhoneSwitcher {
    /** The phone ids whose RIL commands were asked for, in order. */
    public final List<Integer> rilCommandsSent = new ArrayList<>();
    public final List<String> logged = new ArrayList<>();

    public void sendRilCommands(int phoneId) {
        rilCommandsSent.add(phoneId);
    }

    public void log(String message) {
        logged.add(message);
    }
}
