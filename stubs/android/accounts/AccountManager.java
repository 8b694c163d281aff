// Stand-in for the host's AccountManager: only the members this project uses.
package android.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Set;

public class AccountManager {
    final Context mContext;
    final IAccountManager mService;
    /** Each registered listener with the handler it is told on. */
    final HashMap<OnAccountsUpdateListener, Handler> mAccountsUpdatedListeners = new HashMap<>();
    /** The account types a listener asked for; a listener without an entry gets every account. */
    final HashMap<OnAccountsUpdateListener, Set<String>> mAccountsUpdatedListenersTypes = new HashMap<>();

    public AccountManager(Context context, IAccountManager service) {
        mContext = context;
        mService = service;
    }

    public Account[] getAccounts() {
        return mService.getAccounts();
    }

    /** Posts the snapshot to the listener's handler. */
    static void access$1700(AccountManager manager, Handler handler, OnAccountsUpdateListener listener, Account[] accounts) {
        handler.post(new AccountManager$16(manager, listener, accounts));
    }

    public abstract class AmsTask {
        final IAccountManagerResponse mResponse = new IAccountManagerResponse() {};

        /**
         * Ignores activity, handler and callback, unlike Android's AmsTask, which keeps them to
         * report results.
         */
        public AmsTask(Activity activity, Handler handler, AccountManagerCallback<Bundle> callback) {
        }

        public abstract void doWork() throws RemoteException;

        protected void $$robo$init() {}
    }

    public abstract class Future2Task<T> {
        final IAccountManagerResponse mResponse = new IAccountManagerResponse() {};

        /**
         * Ignores handler and callback, unlike Android's Future2Task, which keeps them.
         */
        public Future2Task(Handler handler, AccountManagerCallback<T> callback) {
        }

        public abstract void doWork() throws RemoteException;

        public abstract T bundleToResult(Bundle bundle) throws AuthenticatorException;

        protected void $$robo$init() {}
    }
}
