package com.norrilor.bluetooth.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Owns the GATT connection while it is bound (ScaleActivity binds it for its lifetime). Its binder
 * is the BluetoothLeBin that BluetoothLeManager.getBluetooth hands out.
 */
public class BluetoothLeService extends Service {
    private BluetoothLeBin mBin;

    @Override
    public void onCreate() {
        super.onCreate();
        mBin = new BluetoothLeBin(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBin;
    }

    @Override
    public void onDestroy() {
        mBin.disconnect();
        super.onDestroy();
    }
}
