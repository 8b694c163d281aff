// Stand-in for the host's IAccountManager service interface: the calls this project makes; the caller hands in the implementation.
package android.accounts;

import android.os.Bundle;
import android.os.RemoteException;

public interface IAccountManager {
    Account[] getAccounts();

    void addAccountAsUser(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options, int userId) throws RemoteException;

    void copyAccountToUser(IAccountManagerResponse response, Account account, int userFrom, int userTo) throws RemoteException;

    void getAccountByTypeAndFeatures(IAccountManagerResponse response, String accountType, String[] features, String opPackageName) throws RemoteException;

    void startAddAccountSession(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) throws RemoteException;
}
