// Stand-in for the host's IFaceServiceReceiver binder callback interface.
package android.hardware.face;

import android.os.Binder;

public interface IFaceServiceReceiver {
    void onEnrollResult(long deviceId, int faceId, int remaining);

    void onAcquired(long deviceId, int acquireInfo, int vendorCode);

    void onAuthenticationSucceeded(long deviceId, Face face, int userId, boolean isStrongBiometric);

    void onAuthenticationFailed(long deviceId);

    void onError(long deviceId, int error, int vendorCode);

    void onRemoved(long deviceId, int faceId, int remaining);

    void onEnumerated(long deviceId, int faceId, int remaining);

    void onFeatureSet(boolean success, int feature);

    void onFeatureGet(boolean success, int feature, boolean value);

    /**
     * Unlike the generated Stub, it has no onTransact, so only direct calls reach it.
     */
    abstract class Stub extends Binder implements IFaceServiceReceiver {
    }
}
