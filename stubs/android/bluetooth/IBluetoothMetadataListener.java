// Stand-in for the host's IBluetoothMetadataListener: handed to the service; no project file calls it.
package android.bluetooth;

public interface IBluetoothMetadataListener {
}
