// Stand-in for the host's INumberVerificationCallback binder callback interface.
package com.android.internal.telephony;

import android.os.Binder;

public interface INumberVerificationCallback {
    void onCallReceived(String phoneNumber);

    void onVerificationFailed(int reason);

    abstract class Stub extends Binder implements INumberVerificationCallback {
    }
}
