// Stand-in for the host's BluetoothLeScanner: it would reach the radio, so it only counts the cleanups it is asked for.
package android.bluetooth.le;

public final class BluetoothLeScanner {
    public int cleanups;

    public void cleanup() {
        cleanups++;
    }
}
