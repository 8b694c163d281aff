// Stand-in for the host's BluetoothDevice: keeps its address.
package android.bluetooth;

/**
 * Accepts any address, unlike Android, which throws on an invalid one.
 */
public record BluetoothDevice(String address) {
}
