// Stand-in for the host's IBluetooth service interface: the call this project makes; the caller hands in the implementation.
package android.bluetooth;

import android.os.RemoteException;

public interface IBluetooth {
    boolean registerMetadataListener(IBluetoothMetadataListener listener, BluetoothDevice device) throws RemoteException;
}
