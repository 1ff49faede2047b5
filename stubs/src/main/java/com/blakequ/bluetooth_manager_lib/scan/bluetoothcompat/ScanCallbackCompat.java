// Stand-in for the Bluetooth manager library's ScanCallbackCompat: receives scan results and failures (Android ScanCallback error codes).
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

public abstract class ScanCallbackCompat {
    public void onScanResult(int callbackType, ScanResultCompat result) {
    }

    public void onScanFailed(int errorCode) {
    }
}
