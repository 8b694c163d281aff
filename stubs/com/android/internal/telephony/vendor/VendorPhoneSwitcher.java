// Stand-in for the host's VendorPhoneSwitcher: the per-phone SIM, DDS-request and connect-failure state.
package com.android.internal.telephony.vendor;

import android.telephony.SubscriptionManager;

import com.android.internal.telephony.PhoneSwitcher;

public class VendorPhoneSwitcher extends PhoneSwitcher {
    final String[] mSimStates;
    final boolean[] mDdsRequestSent;
    final int[] mConnectFailureCount;

    public VendorPhoneSwitcher(int phoneCount) {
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
        mConnectFailureCount[phoneId] = 0;
    }
}
