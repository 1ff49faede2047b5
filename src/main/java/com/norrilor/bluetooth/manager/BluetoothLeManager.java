package com.norrilor.bluetooth.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection that BluetoothLeHelper.bindBlueLeService binds BluetoothLeService with; it keeps
 * the service's binder for getBluetooth.
 */
public class BluetoothLeManager implements ServiceConnection {
    private static BluetoothLeBin sBluetooth;

    public static BluetoothLeBin getBluetooth() {
        return sBluetooth;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        sBluetooth = (BluetoothLeBin) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
