/*
 * Holds at most one BluetoothGatt and turns its callbacks into broadcasts. A connect first closes
 * the earlier GATT client. The connected state then triggers service discovery, which broadcasts a
 * services-discovered intent with a success flag. mLinked is true only from a successful discovery
 * until the next drop, close or connect. Callers look up services through getGattService, then
 * turn on notifications or write values, and each notified value is broadcast with its
 * characteristic UUID.
 */
package com.norrilor.bluetooth.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import com.norrilor.bluetooth.receiver.GattBroadcastReceiver;

import java.util.UUID;

/**
 * One GATT connection. Its events are broadcast to this package only (see GattBroadcastReceiver).
 */
public class BluetoothLeBin extends Binder {
    /**
     * This is the standard Client Characteristic Configuration descriptor; the device reads it to
     * decide whether to send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private BluetoothGatt mGatt;
    private String mAddress;
    private boolean mLinked;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(GattBroadcastReceiver.ACTION_GATT_CONNECTED));
                // Discovery starts as soon as the link is up, and services can be looked up only
                // after its result arrives.
                gatt.discoverServices();
            } else {
                // Any state other than connected, such as disconnecting, counts as a drop.
                mLinked = false;
                broadcast(new Intent(GattBroadcastReceiver.ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery leaves mLinked false even though the link is still up.
            mLinked = status == BluetoothGatt.GATT_SUCCESS;
            broadcast(new Intent(GattBroadcastReceiver.ACTION_GATT_SERVICES_DISCOVERED)
                    .putExtra(GattBroadcastReceiver.EXTRA_SUCCESS, mLinked));
        }

        // Below API 33 only this one is called.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            dataChanged(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // From API 33 this overload receives the value directly; both overloads end in the
            // same broadcast.
            dataChanged(characteristic, value);
        }
    };

    BluetoothLeBin(Context context) {
        mContext = context;
    }

    private void dataChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        broadcast(new Intent(GattBroadcastReceiver.ACTION_DATA_CHANGED)
                .putExtra(GattBroadcastReceiver.EXTRA_UUID, characteristic.getUuid().toString())
                .putExtra(GattBroadcastReceiver.EXTRA_VALUE, value));
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()));
    }

    /**
     * Drops any earlier connection and connects to address; "connected" and then "services
     * discovered" are broadcast.
     */
    public void connectImmediately(String address) {
        // Closing first releases the earlier client, so connecting twice does not leave an old
        // BluetoothGatt open.
        close();
        mAddress = address;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // autoConnect false asks for a direct connection attempt rather than waiting in the
        // background for the device to appear.
        mGatt = manager.getAdapter().getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
    }

    /**
     * Connects again to the last address.
     */
    public void reconnect() {
        connectImmediately(mAddress);
    }

    public void disconnect() {
        if (mGatt != null) {
            // disconnect ends the link and close then frees the client; with mGatt null, later
            // calls here return early.
            mGatt.disconnect();
        }
        close();
    }

    private void close() {
        mLinked = false;
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    /**
     * True when connected and the services are discovered.
     */
    public boolean isLinked() {
        return mLinked;
    }

    /**
     * The service with that UUID, or null when not connected or absent.
     */
    public BluetoothGattService getGattService(String uuid) {
        if (mGatt == null) {
            return null;
        }
        return mGatt.getService(UUID.fromString(uuid));
    }

    /**
     * Turns notifications of the characteristic on or off, here and on the device.
     */
    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (mGatt == null || characteristic == null) {
            return;
        }
        // Enabling this only on the phone lets Android deliver notifications; the descriptor write
        // below tells the device to send them.
        mGatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enable
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mGatt == null) {
            return;
        }
        // The value is first stored on the characteristic object, and then the characteristic is
        // sent.
        characteristic.setValue(value);
        mGatt.writeCharacteristic(characteristic);
    }
}
