package com.norrilor.bluetooth.receiver;

import java.util.UUID;

/**
 * Every callback does nothing. Override only the events that are needed.
 */
public class SimpleReceiverCallback implements BlueLeReceiverCallback {
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDiscoverService(boolean success) {

    }

    @Override
    public void dataChanged(UUID uuid, byte[] value) {

    }
}
