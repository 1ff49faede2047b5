/*
 * Drives the bound Bluetooth LE service end to end against Robolectric's shadow Bluetooth stack.
 * The test binds the service, registers a GATT receiver, connects to one address, lets a fake
 * service be discovered, enables notifications, writes a command and plays back a notification.
 * The shadow device and the shadow GATT callback act for the scale. Receiver events collect in one
 * list, and that list is checked only after the main looper is idled. The expected order is
 * connected, discovered, then data changed.
 */
package com.norrilor.bluetooth.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calnovex.pelbenix.fitbrick.host.AppHost;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.norrilor.bluetooth.helper.BluetoothLeHelper;
import com.norrilor.bluetooth.receiver.SimpleReceiverCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothLeBinTest {
    /**
     * The bin connects to this address, and the same string later fetches the shadow device, so
     * the two must match.
     */
    private static final String MAC = "C0:11:22:33:44:55";
    /**
     * 16-bit UUIDs widened with the Bluetooth base UUID: FFCC is the scale's service and FFC1 its
     * characteristic.
     */
    private static final UUID FFCC = UUID.fromString("0000ffcc-0000-1000-8000-00805f9b34fb");
    private static final UUID FFC1 = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration Descriptor; writing to it turns
     * notifications on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void boundServiceConnectsAndReportsScaleEvents() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.installBleService();
        BluetoothLeHelper.bindBlueLeService(app);
        // Robolectric delivers the service connection through the main looper, so idling here lets
        // the bind complete before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> events = new ArrayList<>();
        BluetoothLeHelper.registerGattReceiver(app, new SimpleReceiverCallback() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDiscoverService(boolean success) {
                events.add("discovered " + success);
            }

            @Override
            public void dataChanged(UUID uuid, byte[] value) {
                events.add(uuid + " " + Arrays.toString(value));
            }
        });

        // The scale: one service with a notify/write characteristic.
        BluetoothGattService service = new BluetoothGattService(FFCC, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ffc1 = new BluetoothGattCharacteristic(FFC1,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The descriptor gives setNotify something to write into; the assertion below reads it
        // back from this same object.
        ffc1.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ffc1);

        BluetoothLeBin bin = BluetoothLeManager.getBluetooth();
        bin.connectImmediately(MAC);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // Takes the first GATT the device recorded. If connectImmediately opened none, this fails
        // with an index error.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service is added before the connection change, so a discovery started on connect
        // finds it and the receiver can report "discovered true".
        shadowOf(gatt).addDiscoverableService(service);
        // Reports a successful connection through the GATT callback, after which the bin must
        // count itself linked.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(bin.isLinked());

        // The characteristic comes from the bin's own lookup by service UUID string, not from the
        // local object.
        BluetoothGattCharacteristic notify = bin.getGattService(FFCC.toString()).getCharacteristic(FFC1);
        bin.setNotify(notify, true);
        // ENABLE_NOTIFICATION_VALUE is the standard 0x01 0x00 written to the CCCD.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ffc1.getDescriptor(CCCD).getValue());
        bin.writeCharacteristic(notify, new byte[]{0x12, 0x01});
        // Checks that the command bytes reached the shadow GATT unchanged.
        assertArrayEquals(new byte[]{0x12, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        // A notification from the scale: 0x72 is 114, which is why the expected event reads [114,
        // 0].
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffc1, new byte[]{0x72, 0x00});

        shadowOf(Looper.getMainLooper()).idle();
        // connected and discovered come from the connection, and the last entry from the
        // notification.
        assertEquals(Arrays.asList("connected", "discovered true", FFC1 + " [114, 0]"), events);
    }
}
