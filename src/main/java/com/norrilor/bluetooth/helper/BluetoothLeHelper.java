/*
 * Links a screen to the BLE service through static methods. Binding returns a BluetoothLeManager
 * connection that the caller must keep in order to unbind. The receiver methods register and
 * remove the GattBroadcastReceiver that turns GATT broadcasts into callback calls. Only one
 * receiver reference is held, so registering again replaces it.
 */
package com.norrilor.bluetooth.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;

import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.norrilor.bluetooth.manager.BluetoothLeService;
import com.norrilor.bluetooth.receiver.BlueLeReceiverCallback;
import com.norrilor.bluetooth.receiver.GattBroadcastReceiver;

public class BluetoothLeHelper {
    /**
     * The one registered receiver; a screen registers it in onResume and unregisters it in onPause.
     */
    private static GattBroadcastReceiver sReceiver;

    /**
     * Binds BluetoothLeService; once connected, BluetoothLeManager.getBluetooth() returns its binder.
     */
    public static ServiceConnection bindBlueLeService(Context context) {
        ServiceConnection connection = new BluetoothLeManager();
        // BIND_AUTO_CREATE creates the service when needed; the binder arrives later in
        // onServiceConnected, not before this call returns.
        context.bindService(new Intent(context, BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
        return connection;
    }

    public static void unbindBlueLeService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    public static void registerGattReceiver(Context context, BlueLeReceiverCallback callback) {
        sReceiver = new GattBroadcastReceiver(callback);
        IntentFilter filter = new IntentFilter(GattBroadcastReceiver.ACTION_GATT_CONNECTED);
        filter.addAction(GattBroadcastReceiver.ACTION_GATT_DISCONNECTED);
        filter.addAction(GattBroadcastReceiver.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(GattBroadcastReceiver.ACTION_DATA_CHANGED);
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(sReceiver, filter);
        }
    }

    public static void unregisterGattReceiver(Context context) {
        context.unregisterReceiver(sReceiver);
        // Clearing the field drops the references to the receiver and its callback once the screen
        // has paused.
        sReceiver = null;
    }
}
