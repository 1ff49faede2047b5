// Stand-in for the Bluetooth manager library's BluetoothScanManager: repeats BLE scans of the configured length, with the configured pause between them, until stopped.
package com.blakequ.bluetooth_manager_lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;

public class BluetoothScanManager {
    private static BluetoothScanManager sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanCallbackCompat mCallback;
    private boolean mScanning;
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mCallback.onScanResult(callbackType, new ScanResultCompat(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            mCallback.onScanFailed(errorCode);
        }
    };

    private BluetoothScanManager(Context context) {
        mContext = context;
    }

    public static synchronized BluetoothScanManager getInstance(Context context) {
        if (sInstance == null) sInstance = new BluetoothScanManager(context.getApplicationContext());
        return sInstance;
    }

    public void setScanCallbackCompat(ScanCallbackCompat callback) {
        mCallback = callback;
    }

    public boolean isScanning() {
        return mScanning;
    }

    public void startCycleScan() {
        if (mScanning) return;
        mScanning = true;
        scan();
    }

    public void stopCycleScan() {
        mScanning = false;
        mHandler.removeCallbacksAndMessages(null);
        pauseScan();
    }

    private void scan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) scanner.startScan(mScanCallback);
        mHandler.postDelayed(() -> {
            pauseScan();
            mHandler.postDelayed(this::scan, BleManager.getBleParamsOptions().foregroundBetweenScanPeriod);
        }, BleManager.getBleParamsOptions().foregroundScanPeriod);
    }

    private void pauseScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) scanner.stopScan(mScanCallback);
    }

    // Null while Bluetooth is off or missing; that cycle then sees nothing.
    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }
}
