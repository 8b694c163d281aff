/*
 * Checks VendorPhoneSwitcher$1, a receiver that reads the phone id from the "phone" extra and the
 * SIM state from "ss", stores the state per phone and reacts for valid ids only, and
 * VendorPhoneSwitcher$2, a DDS retry for one phone. Both work on the switcher's per-phone arrays:
 * mSimStates, mDdsRequestSent and mConnectFailureCount, sized by the phone count given to the
 * constructor, and record sent commands in rilCommandsSent.
 */
package com.android.internal.telephony.vendor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.jupiter.api.Test;

class VendorPhoneSwitcherCallbacksTest {
    /**
     * Two phones, so valid ids are 0 and 1 and every per-phone array has two slots.
     */
    final VendorPhoneSwitcher switcher = new VendorPhoneSwitcher(2);

    Intent simState(int phoneId, String state) {
        return new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("phone", phoneId).putExtra("ss", state);
    }

    @Test
    void simStateIsStoredAndAReadySimWithFailuresGetsItsCommandsResent() {
        VendorPhoneSwitcher$1 receiver = new VendorPhoneSwitcher$1(switcher);
        switcher.mDdsRequestSent[0] = true;
        switcher.mConnectFailureCount[1] = 2;

        receiver.onReceive(null, simState(0, "ABSENT"));
        receiver.onReceive(null, simState(1, "READY"));

        // After both intents phone 0's request flag is cleared, and only phone 1, READY with two
        // connect failures, had its command resent.
        assertArrayEquals(new String[] {"ABSENT", "READY"}, switcher.mSimStates);
        assertFalse(switcher.mDdsRequestSent[0]);
        assertEquals(List.of(1), switcher.rilCommandsSent);
    }

    @Test
    void invalidPhoneIdChangesNoState() {
        VendorPhoneSwitcher$1 receiver = new VendorPhoneSwitcher$1(switcher);
        switcher.mDdsRequestSent[0] = true;
        // An intent without a phone extra and one for phone 2, past the last of two phones, leave
        // every array and the command list untouched.
        receiver.onReceive(null, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        receiver.onReceive(null, simState(2, "READY"));
        assertArrayEquals(new String[2], switcher.mSimStates);
        assertTrue(switcher.mDdsRequestSent[0]);
        assertTrue(switcher.rilCommandsSent.isEmpty());
    }

    @Test
    void ddsRetryResendsForAValidPhoneElseAbandonsAndResetsFailures() {
        switcher.mDdsRequestSent[0] = true;
        switcher.mConnectFailureCount[1] = 3;

        new VendorPhoneSwitcher$2(switcher, 0).run();
        new VendorPhoneSwitcher$2(switcher, 1).run();
        new VendorPhoneSwitcher$2(switcher, -1).run();

        // Only phone 0, whose request was sent, gets a resend; after the run with -1 the abandon
        // message is logged and every failure count, phone 1's 3 included, is back to zero, while
        // the request flags are unchanged.
        assertEquals(List.of(0), switcher.rilCommandsSent);
        assertTrue(switcher.logged.contains("Abandon DDS switch retry"));
        assertArrayEquals(new int[2], switcher.mConnectFailureCount);
        assertArrayEquals(new boolean[] {true, false}, switcher.mDdsRequestSent);
    }
}
