// Stand-in for the host's VendorPhoneSwitcher: the per-phone SIM, DDS-request and connect-failure
// state; the modem commands and log lines it is asked for are kept, not sent.
package com.android.internal.telephony.vendor;

import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

public class VendorPhoneSwitcher {
    final String[] mSimStates;
    final boolean[] mDdsRequestSent;
    final int[] mConnectFailureCount;
    /** The phone ids whose RIL commands were asked for, in order. */
    public final List<Integer> rilCommandsSent = new ArrayList<>();
    public final List<String> logged = new ArrayList<>();

    public VendorPhoneSwitcher(int phoneCount) {
        SubscriptionManager.phoneCount = phoneCount;
        mSimStates = new String[phoneCount];
        mDdsRequestSent = new boolean[phoneCount];
        mConnectFailureCount = new int[phoneCount];
    }

    public boolean isSimReady(int phoneId) {
        return SubscriptionManager.isValidPhoneId(phoneId) && "READY".equals(mSimStates[phoneId]);
    }

    public int getConnectFailureCount(int phoneId) {
        return SubscriptionManager.isValidPhoneId(phoneId) ? mConnectFailureCount[phoneId] : 0;
    }

    /** A phone qualifies for another DDS switch try while its DDS request stands. */
    public boolean isPhoneIdValidForRetry(int phoneId) {
        return SubscriptionManager.isValidPhoneId(phoneId) && mDdsRequestSent[phoneId];
    }

    public void resetConnectFailureCount(int phoneId) {
        if (SubscriptionManager.isValidPhoneId(phoneId)) {
            mConnectFailureCount[phoneId] = 0;
        }
    }

    public void sendRilCommands(int phoneId) {
        rilCommandsSent.add(phoneId);
    }

    public void log(String message) {
        logged.add(message);
    }
}
