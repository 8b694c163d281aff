// Stand-in for the host's SubscriptionManager: only the member this project uses.
package android.telephony;

public class SubscriptionManager {
    /** A phone id is a slot index from 0; -1 stands for none. */
    public static boolean isValidPhoneId(int phoneId) {
        return phoneId >= 0;
    }
}
