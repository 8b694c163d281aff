// Stand-in for the host's IConnectivityManager service interface: the call this project makes; the caller hands in the implementation.
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IConnectivityManager {
    IBinder startOrGetTestNetworkService() throws RemoteException;

    abstract class Stub extends Binder implements IConnectivityManager {
        public static IConnectivityManager asInterface(IBinder obj) {
            // Any binder that is not itself the interface gives null, where Android would wrap it
            // in a proxy.
            return obj instanceof IConnectivityManager service ? service : null;
        }
    }
}
