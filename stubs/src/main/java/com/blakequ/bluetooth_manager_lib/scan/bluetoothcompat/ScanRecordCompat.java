// Stand-in for the Bluetooth manager library's ScanRecordCompat: the raw advertisement record.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

public class ScanRecordCompat {
    private final byte[] mBytes;

    public ScanRecordCompat(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
