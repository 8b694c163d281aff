// Stand-in for the host's TelephonyManager: its callback types and createThrowableByClassName.
package android.telephony;

import java.util.List;

public class TelephonyManager {
    /** A Throwable of the named class carrying the message, or null when that class can't make one. */
    public static Throwable createThrowableByClassName(String className, String message) {
        try {
            return Class.forName(className).asSubclass(Throwable.class).getConstructor(String.class).newInstance(message);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    public abstract static class CellInfoCallback {
        public abstract void onCellInfo(List<CellInfo> cellInfo);

        public void onError(int errorCode, Throwable detail) {
        }
    }

    public abstract static class UssdResponseCallback {
        public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
        }

        public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
        }
    }
}
