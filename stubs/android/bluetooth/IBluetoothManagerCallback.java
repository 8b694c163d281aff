// Stand-in for the host's IBluetoothManagerCallback binder callback interface.
package android.bluetooth;

import android.os.Binder;

public interface IBluetoothManagerCallback {
    void onBluetoothServiceUp(IBluetooth bluetoothService);

    void onBluetoothServiceDown();

    void onBrEdrDown();

    abstract class Stub extends Binder implements IBluetoothManagerCallback {
    }
}
