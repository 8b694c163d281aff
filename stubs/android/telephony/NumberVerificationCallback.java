// Stand-in for the host's NumberVerificationCallback.
package android.telephony;

public interface NumberVerificationCallback {
    default void onCallReceived(String phoneNumber) {
    }

    default void onVerificationFailed(int reason) {
    }
}
