// Stand-in for the host's ICellInfoCallback binder callback interface.
package com.android.internal.telephony;

import android.os.Binder;
import android.telephony.CellInfo;

import java.util.List;

public interface ICellInfoCallback {
    void onCellInfo(List<CellInfo> cellInfo);

    void onError(int errorCode, String exceptionName, String message);

    abstract class Stub extends Binder implements ICellInfoCallback {
    }
}
