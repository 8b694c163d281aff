// Stand-in for the host's ILocationManager service interface: the call this project makes; the caller hands in the implementation.
package android.location;

import android.os.RemoteException;

public interface ILocationManager {
    boolean isLocationEnabledForUser(int userId) throws RemoteException;
}
