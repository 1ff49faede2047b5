/*
 * Receives the four GATT actions that BluetoothLeBin broadcasts and calls the matching method of
 * the callback given at construction, unpacking the extras that each action carries. Sender and
 * receiver share these constants, so the action and extra names stay in step.
 */
package com.norrilor.bluetooth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Turns the broadcasts of BluetoothLeBin into calls on a BlueLeReceiverCallback.
 */
public class GattBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_GATT_CONNECTED = "com.norrilor.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.norrilor.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.norrilor.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_CHANGED = "com.norrilor.bluetooth.ACTION_DATA_CHANGED";
    /** boolean, with ACTION_GATT_SERVICES_DISCOVERED */
    public static final String EXTRA_SUCCESS = "com.norrilor.bluetooth.EXTRA_SUCCESS";
    /** characteristic UUID as a String, with ACTION_DATA_CHANGED */
    public static final String EXTRA_UUID = "com.norrilor.bluetooth.EXTRA_UUID";
    /** byte[], with ACTION_DATA_CHANGED */
    public static final String EXTRA_VALUE = "com.norrilor.bluetooth.EXTRA_VALUE";

    private final BlueLeReceiverCallback mCallback;

    public GattBroadcastReceiver(BlueLeReceiverCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action that matches no case is ignored.
        switch (intent.getAction()) {
            case ACTION_GATT_CONNECTED:
                mCallback.onConnected();
                break;
            case ACTION_GATT_DISCONNECTED:
                mCallback.onDisconnected();
                break;
            case ACTION_GATT_SERVICES_DISCOVERED:
                // A missing extra counts as a failed discovery.
                mCallback.onDiscoverService(intent.getBooleanExtra(EXTRA_SUCCESS, false));
                break;
            case ACTION_DATA_CHANGED:
                // The UUID travels as a String because Intent extras have no UUID type, and it is
                // parsed back here.
                mCallback.dataChanged(UUID.fromString(intent.getStringExtra(EXTRA_UUID)),
                        intent.getByteArrayExtra(EXTRA_VALUE));
                break;
        }
    }
}
