// Stand-in for the Bluetooth manager library's BleManager: holds the scan options set at start-up.
package com.blakequ.bluetooth_manager_lib;

public class BleManager {
    private static BleParamsOptions sOptions = new BleParamsOptions.Builder().build();

    public static void setBleParamsOptions(BleParamsOptions options) {
        sOptions = options;
    }

    public static BleParamsOptions getBleParamsOptions() {
        return sOptions;
    }
}
