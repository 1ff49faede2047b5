// Stand-in for the Bluetooth manager library's ScanResultCompat: one advertisement seen by a scan.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public class ScanResultCompat {
    private final ScanResult mResult;

    public ScanResultCompat(ScanResult result) {
        mResult = result;
    }

    public ScanRecordCompat getScanRecord() {
        ScanRecord record = mResult.getScanRecord();
        return record == null ? null : new ScanRecordCompat(record.getBytes());
    }

    public BluetoothDevice getLeDevice() {
        return mResult.getDevice();
    }

    public BluetoothDevice getDevice() {
        return mResult.getDevice();
    }
}
