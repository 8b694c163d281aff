// Stand-in for the host's SubscriptionManager: only the member this project uses.
package android.telephony;

public class SubscriptionManager {
    /** The number of phones the device has; the VendorPhoneSwitcher stand-in sets it when made. */
    public static int phoneCount;

    /** A phone id is a slot index from 0 below the phone count; -1 stands for none. */
    public static boolean isValidPhoneId(int phoneId) {
        return phoneId >= 0 && phoneId < phoneCount;
    }
}
