/*
 * BluetoothLeCompat notifies this when the adapter actually starts or stops scanning.
 */
package com.norrilor.bluetooth.helper;

public interface OnLeScanChangedListener {
    void onScanStart();

    void onScanStop();
}
