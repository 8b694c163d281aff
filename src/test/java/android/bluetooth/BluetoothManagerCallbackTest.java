/*
 * Tests BluetoothAdapter$5's three events: service up, service down and BR/EDR down. Up and down
 * are expected to be passed on to every entry of the adapter's mProxyServiceStateCallbacks. The
 * entries here mix a recorder, a callback that throws and null, showing one bad entry does not
 * stop the rest. Service up is also expected to store the service in mService and re-register the
 * static metadata listener for each device in sMetadataListeners. Static fields are cleared or
 * overwritten at the start of each test because they outlive the adapter instance.
 */
package android.bluetooth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BluetoothManagerCallbackTest {
    final BluetoothAdapter adapter = new BluetoothAdapter();
    final List<String> told = new ArrayList<>();
    /** The services the proxy callbacks were told of. */
    final List<IBluetooth> servicesTold = new ArrayList<>();

    /** A proxy callback that notes each event it gets. */
    IBluetoothManagerCallback proxy(String name) {
        return new IBluetoothManagerCallback() {
            public void onBluetoothServiceUp(IBluetooth service) {
                told.add(name + " up");
                servicesTold.add(service);
            }

            public void onBluetoothServiceDown() {
                told.add(name + " down");
            }

            public void onBrEdrDown() {
                told.add(name + " br/edr down");
            }
        };
    }

    /**
     * Throws on up and down but not on BR/EDR down. Its being listed first shows an exception from
     * one entry does not skip later entries.
     */
    IBluetoothManagerCallback throwing() {
        return new IBluetoothManagerCallback() {
            public void onBluetoothServiceUp(IBluetooth service) {
                throw new IllegalStateException("proxy gone");
            }

            public void onBluetoothServiceDown() {
                throw new IllegalStateException("proxy gone");
            }

            public void onBrEdrDown() {
            }
        };
    }

    @Test
    void serviceUpPublishesTellsEveryProxyAndReRegistersEachDevicePastARefusal() {
        BluetoothDevice first = new BluetoothDevice("00:11:22:33:44:55");
        BluetoothDevice second = new BluetoothDevice("66:77:88:99:AA:BB");
        // sMetadataListeners is static, so it is cleared before exactly these two devices are put
        // in.
        BluetoothAdapter.sMetadataListeners.clear();
        BluetoothAdapter.sMetadataListeners.put(first, List.of());
        BluetoothAdapter.sMetadataListeners.put(second, List.of());
        BluetoothAdapter.sBluetoothMetadataListener = new IBluetoothMetadataListener() {};
        List<Object> asked = new ArrayList<>();
        IBluetooth service = (listener, device) -> {
            assertSame(BluetoothAdapter.sBluetoothMetadataListener, listener);
            asked.add(device);
            // Only the first registration throws, so two entries in asked show the loop goes on
            // after a RemoteException. Which device comes first follows the map's order, hence
            // containsAll instead of an ordered check.
            if (asked.size() == 1) {
                throw new RemoteException("refused");
            }
            return true;
        };
        adapter.mProxyServiceStateCallbacks.add(throwing());
        // A null entry is expected to be skipped without stopping delivery; only "a up" is
        // recorded.
        adapter.mProxyServiceStateCallbacks.add(null);
        adapter.mProxyServiceStateCallbacks.add(proxy("a"));

        new BluetoothAdapter$5(adapter).onBluetoothServiceUp(service);

        assertSame(service, adapter.mService);
        assertEquals(List.of("a up"), told);
        assertEquals(List.of(service), servicesTold);
        assertEquals(2, asked.size());
        assertTrue(asked.containsAll(List.of(first, second)));
    }

    @Test
    void serviceDownClearsTheServiceAndLeStateAndTellsEveryProxy() {
        adapter.mService = (listener, device) -> true;
        adapter.mLeScanClients.put("scan", "callback");
        BluetoothAdapter.sBluetoothLeAdvertiser = new BluetoothLeAdvertiser();
        BluetoothAdapter.sBluetoothLeScanner = new BluetoothLeScanner();
        adapter.mProxyServiceStateCallbacks.add(throwing());
        adapter.mProxyServiceStateCallbacks.add(proxy("a"));
        BluetoothAdapter$5 callback = new BluetoothAdapter$5(adapter);

        callback.onBluetoothServiceDown();

        assertNull(adapter.mService);
        assertTrue(adapter.mLeScanClients.isEmpty());
        // Each counter reaching one shows service down cleaned up the static advertiser and
        // scanner exactly once.
        assertEquals(1, BluetoothAdapter.sBluetoothLeAdvertiser.cleanups);
        assertEquals(1, BluetoothAdapter.sBluetoothLeScanner.cleanups);
        assertEquals(List.of("a down"), told);

        IBluetooth service = (listener, device) -> true;
        adapter.mService = service;
        adapter.mLeScanClients.put("scan", "callback");
        // BR/EDR down is expected to notify no proxy, even the recorder that would log it, and to
        // leave the service, scan clients and cleanup counts as they were.
        callback.onBrEdrDown();
        assertEquals(List.of("a down"), told);
        assertSame(service, adapter.mService);
        assertEquals(1, adapter.mLeScanClients.size());
        assertEquals(1, BluetoothAdapter.sBluetoothLeAdvertiser.cleanups);
        assertEquals(1, BluetoothAdapter.sBluetoothLeScanner.cleanups);
    }
}
