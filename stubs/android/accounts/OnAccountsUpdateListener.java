// Stand-in for the host's OnAccountsUpdateListener.
package android.accounts;

public interface OnAccountsUpdateListener {
    void onAccountsUpdated(Account[] accounts);
}
