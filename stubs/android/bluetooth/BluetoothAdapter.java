// Stand-in for the host's BluetoothAdapter: the fields its manager callback touches.
package android.bluetooth;

import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class BluetoothAdapter {
    static BluetoothLeAdvertiser sBluetoothLeAdvertiser;
    static BluetoothLeScanner sBluetoothLeScanner;
    /** The devices that metadata listeners were added for, each with those listeners. */
    static final HashMap<BluetoothDevice, Object> sMetadataListeners = new HashMap<>();
    /** The one listener the adapter registers with the service for every such device. */
    static IBluetoothMetadataListener sBluetoothMetadataListener;

    IBluetooth mService;
    final ReentrantReadWriteLock mServiceLock = new ReentrantReadWriteLock();
    final ArrayList<IBluetoothManagerCallback> mProxyServiceStateCallbacks = new ArrayList<>();
    /** The running LE scans, by their callback. */
    final HashMap<Object, Object> mLeScanClients = new HashMap<>();
}
