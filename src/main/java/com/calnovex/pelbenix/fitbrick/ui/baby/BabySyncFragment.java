/*
 * Runs a baby-scale sync over Bluetooth. Setup queues four commands: unit mode, time sync, minimum
 * storage weight and a history request. The first is written to characteristic ffc1, and each next
 * one is sent only after an ffc1 notification reports success for the previous one. Every write
 * posts a SecurityRunnable after SecurityRunnable.delay, and every response removes it. History
 * records arrive on ffc2 and are parsed into BabyWeightData, which carries the user's last stored
 * height and head length; they are cached, batch-inserted when the transfer finishes, then a
 * delete-record command is written and the sync ends.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.view.View;

import com.norrilor.scale.CalnoVexSx;
import com.norrilor.scale.builder.DeleteRecordBuilder;
import com.norrilor.scale.builder.HistoryBuilder;
import com.norrilor.scale.builder.MinStorageWeightBuilder;
import com.norrilor.scale.builder.ScaleUnitModeBuilder;
import com.norrilor.scale.builder.TimeSyncBuilder;
import com.norrilor.scale.callback.SimpleResponse;
import com.norrilor.scale.callback.TransmissionCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseSyncFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class BabySyncFragment extends BaseSyncFragment {


    /**
     * Read per user from shared preferences in init (0 when nothing is stored) and copied
     * unchanged into every weight record of this sync.
     */
    private float mHeight;
    private float mHeadLength;

    private BabyUserData mUserData;
    private int mCompany;

    /**
     * Filled in send order by branchSendCommand and drained one entry per successful
     * acknowledgement in respond.
     */
    private Queue<byte[]> mCommandQueue = new LinkedList<>();
    /**
     * Collects every record received on ffc2; finished inserts the whole list in one batch.
     */
    private ArrayList<BabyWeightData> ffc2DataCache = new ArrayList<>();



    @Override
    protected void init(View v) {
        super.init(v);

        mUserData = AppManager.getInstance().getBabyUser();
        // With no device, company code 1 is used and stored in each record.
        mCompany = mDevice == null ? 1 : mDevice.getCompanyCode();

        // The key is the prefix plus the user id, so user 3 reads "LastBabyHeight3"; mUserData
        // must already be non-null here.
        mHeight = mAppSharedPref.getFloat("LastBabyHeight".concat(String.valueOf(mUserData.getUserId())), 0f);
        mHeadLength = mAppSharedPref.getFloat("LastBabyHeadLength".concat(String.valueOf(mUserData.getUserId())), 0f);
    }

    @Override
    protected void prepareGattServiceCharacteristic(boolean enable) {
        // Characteristics are bound only when service ffcc exists; otherwise mWriteCharacteristic
        // is left untouched and no notifications are enabled. ffc1 is both written to and notified
        // for command responses, while ffc2 is only notified for history data.
        BluetoothGattService gattService = mBluetooth.getGattService("0000ffcc-0000-1000-8000-00805f9b34fb");
        if (gattService != null) {
            BluetoothGattCharacteristic ffc1 = gattService.getCharacteristic(UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic ffc2 = gattService.getCharacteristic(UUID.fromString("0000ffc2-0000-1000-8000-00805f9b34fb"));
            mWriteCharacteristic = ffc1;
            mBluetooth.setNotify(ffc1, enable);
            mBluetooth.setNotify(ffc2, enable);
        }
    }

    @Override
    protected void branchSendCommand() {
        // Queue order is send order, so the history request goes out last, after unit, time and
        // storage settings.
        mCommandQueue.add(
                (new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0)).getBytes()
        );
        mCommandQueue.add(
                (new TimeSyncBuilder(System.currentTimeMillis())).getBytes()
        );
        mCommandQueue.add(
                (new MinStorageWeightBuilder(true)).getBytes()
        );
        mCommandQueue.add(
                (new HistoryBuilder(1)).getBytes()
        );

        // Only the first command is written here; the rest wait for acknowledgements. Without a
        // write characteristic all four stay queued.
        if (mWriteCharacteristic != null) {
            byte[] command = mCommandQueue.poll();
            mBluetooth.writeCharacteristic(mWriteCharacteristic, command);
            mSecurity = new SecurityRunnable(mWriteCharacteristic, command);
            mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
        }
    }

    @Override
    protected void branchDataChanged(UUID uuid, byte[] value) {
        if (uuid.toString().equals("0000ffc1-0000-1000-8000-00805f9b34fb")) {
            CalnoVexSx.respondCommand(value, new SimpleResponse() {
                @Override
                public void respond(byte commandCode, boolean success) {
                    // Cancels the timeout for the command just answered, whether or not it
                    // succeeded.
                    mHandler.removeCallbacks(mSecurity);
                    // A failed response stops the chain: the remaining commands stay queued and
                    // nothing more is sent from here.
                    if (success && !mCommandQueue.isEmpty()) {
                        byte[] command = mCommandQueue.poll();
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, command);
                        mSecurity = new SecurityRunnable(mWriteCharacteristic, command);
                        mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
                    }
                }

                @Override
                public void respondHistory(int state, long count) {
                    // State 2 or zero records ends the sync here without waiting for ffc2 data.
                    if (state == 2 || count == 0)
                        overSync();
                }
            });
        } else if (uuid.toString().equals("0000ffc2-0000-1000-8000-00805f9b34fb")) {
            CalnoVexSx.transmitHistory(value, new TransmissionCallback() {
                @Override
                public void transmitted(String parameters) {
                    Gson gson = new Gson();
                    Map<String, Number> map = gson.fromJson(
                            parameters,
                            new TypeToken<HashMap<String, Number>>() {
                            }.getType()
                    );
                    float weight = map.get("weight").floatValue();
                    // The timestamp is narrowed to int from the parsed number.
                    int timestamp = map.get("measure_timestamp").intValue();
                    BabyWeightData weightData = new BabyWeightData(
                            mUserData.getAccountId(), mUserData.getUserId(), timestamp, mCompany, weight,
                            mHeight, mHeadLength);
                    ffc2DataCache.add(weightData);
                }

                @Override
                public void finished() {
                    mActivity.getDatabaseManager().batchInsertBabyWeight(ffc2DataCache);
                    // Uses the same argument 1 as the history request; this write is neither
                    // queued nor guarded by a SecurityRunnable before the sync ends.
                    mBluetooth.writeCharacteristic(mWriteCharacteristic, new DeleteRecordBuilder(1).getBytes());
                    overSync();
                }
            });
        }
    }

}
