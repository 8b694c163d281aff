// Stand-in for the host's ISetOpportunisticDataCallback binder callback interface.
package com.android.internal.telephony;

import android.os.Binder;

public interface ISetOpportunisticDataCallback {
    void onComplete(int result);

    abstract class Stub extends Binder implements ISetOpportunisticDataCallback {
    }
}
