package com.norrilor.bluetooth.receiver;

import java.util.UUID;

/**
 * What GattBroadcastReceiver reports from the GATT service, on the main thread.
 */
public interface BlueLeReceiverCallback {
    void onConnected();

    void onDisconnected();

    void onDiscoverService(boolean success);

    void dataChanged(UUID uuid, byte[] value);
}
