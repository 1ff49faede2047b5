/*
 * Sends the current weight unit to the fat scale over GATT and waits for the scale's answer.
 * prepareGattServiceCharacteristic has to run first: it finds characteristic ffc1 in service ffcc
 * and toggles notifications on it. branchSendCommand writes the unit command to that
 * characteristic and arms a delayed SecurityRunnable. The scale answers on the same
 * characteristic; branchDataChanged decodes the answer with CalnoVexSx, cancels that runnable and
 * calls overSync once the command has succeeded.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.norrilor.scale.CalnoVexSx;
import com.norrilor.scale.builder.ScaleUnitModeBuilder;
import com.norrilor.scale.callback.SimpleResponse;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseSyncFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class FatSyncFragment extends BaseSyncFragment {
    private Queue<byte[]> mCommandQueue = new LinkedList<byte[]>();

    @Override
    protected void prepareGattServiceCharacteristic(boolean enable) {
        // If the service is absent, mWriteCharacteristic keeps its earlier value and notifications
        // are not changed.
        BluetoothGattService gattService = mBluetooth.getGattService("0000ffcc-0000-1000-8000-00805f9b34fb");
        if (gattService != null) {
            mWriteCharacteristic = gattService.getCharacteristic(UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb"));
            mBluetooth.setNotify(mWriteCharacteristic, enable);
        }
    }

    @Override
    protected void branchSendCommand(){
        // The unit-mode command is queued on every call, even when no write characteristic was
        // found. A command left from such a call is dropped first, so only this one is sent and
        // awaited.
        mCommandQueue.clear();
        mCommandQueue.add(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes());

        if (mWriteCharacteristic != null) {
            byte[] cmd = mCommandQueue.poll();
            mBluetooth.writeCharacteristic(mWriteCharacteristic, cmd);
            mSecurity = new SecurityRunnable(mWriteCharacteristic, cmd);
            // The SecurityRunnable receives the characteristic and command and runs after
            // SecurityRunnable.delay unless a response arrives first.
            mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
        }
    }

    @Override
    protected void branchDataChanged(UUID uuid, byte[] value){
        if (uuid.toString().equals("0000ffc1-0000-1000-8000-00805f9b34fb")) {
            CalnoVexSx.respondCommand(value, new SimpleResponse() {
                @Override
                public void respond(byte command, boolean success) {
                    // Any decoded response cancels the pending runnable, even a failed one. Sync
                    // completes only on success with the queue empty, which holds after the single
                    // command has been polled.
                    mHandler.removeCallbacks(mSecurity);
                    if (success && mCommandQueue.isEmpty()) {
                        overSync();
                    }
                }
            });
        }
    }

}
