/*
 * Builds an AccountManager over a HeldAccounts service and registers two listeners in its listener
 * maps. It then hands an accounts-changed intent straight to an AccountManager$18 to drive one
 * update pass. Only the mail listener is also given a types entry, so the two printed arrays show
 * a filtered and an unfiltered delivery of the same three accounts.
 */
package android.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Arrays;
import java.util.Set;

/**
 * Does the host's part: an AccountManager whose service holds three accounts of two types, two
 * registered listeners, then an accounts-changed broadcast to AccountManager$18.
 */
public class AccountsChangedExample {
    public static void main(String[] args) {
        Account[] held = {
                new Account("ana@mail", "com.mail"),
                new Account("bo@chat", "com.chat"),
                new Account("cy@mail", "com.mail")};
        AccountManager manager = new AccountManager(new Context("com.example"), new HeldAccounts(held));

        OnAccountsUpdateListener mailOnly = accounts -> System.out.println("mail listener: " + Arrays.toString(accounts));
        OnAccountsUpdateListener everything = accounts -> System.out.println("all-types listener: " + Arrays.toString(accounts));
        manager.mAccountsUpdatedListeners.put(mailOnly, new Handler());
        // A listener gets a type filter only through an entry here. The second listener has none,
        // and AccountManagerTasksTest expects such a listener to receive every held account.
        manager.mAccountsUpdatedListenersTypes.put(mailOnly, Set.of("com.mail"));
        manager.mAccountsUpdatedListeners.put(everything, new Handler());

        // The receiver is given a null context and only the intent, so nothing here depends on a
        // context argument.
        new AccountManager$18(manager).onReceive(null, new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
    }

    /** The host's account service: it holds the accounts; the tasks' calls are not used here. */
    record HeldAccounts(Account[] accounts) implements IAccountManager {
        public Account[] getAccounts() {
            // Returns the same array on every call, with no copy made.
            return accounts;
        }

        public void addAccountAsUser(IAccountManagerResponse r, String t, String a, String[] f, boolean e, android.os.Bundle o, int u) {}

        public void copyAccountToUser(IAccountManagerResponse r, Account a, int from, int to) {}

        public void getAccountByTypeAndFeatures(IAccountManagerResponse r, String t, String[] f, String p) {}

        public void startAddAccountSession(IAccountManagerResponse r, String t, String a, String[] f, boolean e, android.os.Bundle o) {}
    }
}
