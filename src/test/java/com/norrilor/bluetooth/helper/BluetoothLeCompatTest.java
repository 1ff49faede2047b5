/*
 * Checks under Robolectric that a one-shot BLE scan through BluetoothLeCompat reports a start,
 * passes each advertised device to the scan callback, and ends with a stop once its duration has
 * passed. It also checks that no callback is left registered with the adapter. Both listeners
 * write to one list, so the assertions check the order of all events together. The main looper is
 * advanced by hand, so the 10-second timeout can only fire when the test lets it.
 */
package com.norrilor.bluetooth.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothLeCompatTest {

    @Test
    public void oneShotScanDeliversRecordsAndEndsWithOnScanStop() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted first because Android requires it for BLE scans to return
        // results on the versions that tie scanning to location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Turns the shadow adapter on, so the compat class sees Bluetooth as enabled when the scan
        // starts.
        shadowOf(adapter).setEnabled(true);
        final List<String> events = new ArrayList<>();
        BluetoothLeCompat compat = new BluetoothLeCompat(app, new BluetoothLeCompat.LeScanCallbackCompat() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                events.add(device.getAddress());
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failure would add a "failed <code>" entry, and then neither list assertion
                // could match.
                events.add("failed " + errorCode);
            }
        }, "");
        compat.setOnLeScanChangedListener(new OnLeScanChangedListener() {
            @Override
            public void onScanStart() {
                events.add("start");
            }

            @Override
            public void onScanStop() {
                events.add("stop");
            }
        });

        // Nothing has advanced the looper yet, so the 10000 ms timeout is only pending when the
        // advertisement arrives.
        compat.scanLeDeviceOnce(10000L);
        // A scale in range: the adapter hands its advertisement to the registered callbacks.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // RSSI -60 and a three-byte flags record. If the compat class registered no callback,
            // this loop does nothing and the next assertion fails because the address is missing.
            callback.onLeScan(adapter.getRemoteDevice("C0:11:22:33:44:55"), -60, new byte[]{2, 1, 6});
        }
        // After 9 of the 10 seconds the scan must still be running, so only the start and the
        // device address are recorded.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(List.of("start", "C0:11:22:33:44:55"), events);

        // The last second reaches 10000 ms in total, so the timeout fires and onScanStop adds
        // "stop".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("start", "C0:11:22:33:44:55", "stop"), events);
        assertFalse(compat.isScanning());
        // Stopping must also unregister the callback from the adapter, not only report that
        // scanning is off.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
