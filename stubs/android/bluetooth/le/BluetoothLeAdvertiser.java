// Stand-in for the host's BluetoothLeAdvertiser: it would reach the radio, so it only counts the cleanups it is asked for.
package android.bluetooth.le;

public final class BluetoothLeAdvertiser {
    public int cleanups;

    public void cleanup() {
        cleanups++;
    }
}
