/*
 * Drives a body-fat scale measurement over Bluetooth LE. A scan result of the fat-scale category
 * triggers one connection, and the connection's service discovery, command sending and
 * notification handling are each dispatched to one of three protocol branches by the company code
 * read from the advertisement. Most commands of the LeYi and YiLai branches go through the shared
 * mCommands queue, which sendCommand drains one entry at a time. Each entry moves on either after
 * a fixed 240 ms or, when it needs an answer, after a response cancels the pending mSecurity
 * runnable. Each branch turns a final reading into a FatWeightData row saved through the
 * activity's database manager, then stops scanning and leaves the screen. On device type 2 the
 * LeYi branch also keeps the account's user slots on the scale in step with the local database and
 * pulls stored history records.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.View;

import com.norrilor.scale.CalnoVexSx;
import com.norrilor.scale.builder.DeleteRecordBuilder;
import com.norrilor.scale.builder.DeleteUserBuilder;
import com.norrilor.scale.builder.HistoryBuilder;
import com.norrilor.scale.builder.ScaleUnitModeBuilder;
import com.norrilor.scale.builder.TimeSyncBuilder;
import com.norrilor.scale.builder.UserProfileBuilder;
import com.norrilor.scale.callback.SimpleMeasure;
import com.norrilor.scale.callback.SimpleResponse;
import com.norrilor.scale.callback.TransmissionCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;
import com.calnovex.pelbenix.fitbrick.agreement.YiLaiAgreement;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseMeasureFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.Command;
import com.calnovex.pelbenix.fitbrick.utils.Config;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class FatMeasureFragment extends BaseMeasureFragment<FatUserData> {
    /**
     * True when the LeYi type-2 setup found the current user without a scale-assigned id;
     * respondUserProfile uses it to choose between queuing a history request and handing over a
     * new id.
     */
    private boolean isNewUser;
    /**
     * Counts how many confirmations for other users' profiles must arrive before the new user's
     * own confirmation. respondUserProfile post-decrements it, so with 2 other users the checks
     * see 2, then 1, then 0 on the third added profile, which is taken as the new user's; the
     * starting -1 and the negative values reached afterwards never match.
     */
    private int otherUserCount = -1;
    /**
     * Slot ids of the account's other users that were re-sent during new-user setup; a rejected
     * placeholder profile picks its replacement slot from the ids not listed here.
     */
    private ArrayList<Integer> mUserIdCache = new ArrayList<>();
    /**
     * Collects the history records of one transfer until finished() stores them in one batch and
     * empties the list.
     */
    private ArrayList<FatWeightData> historyDataCache = new ArrayList<>();

    public static FatMeasureFragment newInstance() {
        FatMeasureFragment fragment = new FatMeasureFragment();
        // The arguments bundle stays empty; all setup data comes from AppManager in initConfig.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void init(View view) {
        super.init(view);

        mTextPrepareTip.setText(R.string.measure_prepare_fat);
        mTextPrepare.setText(R.string.measure_prepare);
        mImagePrepare.setImageResource(R.drawable.image_footprint);
    }

    @Override
    protected void initConfig() {
        // The user whose profile goes to the scale, and under whose id each live reading is saved,
        // comes from AppManager; the LeYi branch may later replace its id.
        mUserData = AppManager.getInstance().getFatUser();

        // 设置精度
        CalnoVexSx.setPrecision(100);

        // 设置超时时间
        SCAN_PERIOD_TIMEOUT = 30000;
    }

    @Override
    protected void findDeviceByLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
        // The advertisement is parsed against the current account; a null result means the packet
        // is ignored.
        DeviceData device = AppAgreementCompat.getDeviceFromLeScan(bluetoothDevice, bytes, mUserData.getAccountId());

        // Accepts only fat-scale devices, and once mDevice is set, only the device with its
        // address. mCompany is refreshed from every accepted advertisement, so the branch methods
        // see the code of the latest one.
        if (null != device && (null == mDevice || device.getAddress().equals(mDevice.getAddress())) && device.getCategory() == Config.TypeScaleFat) {
            mCompany = device.getCompanyCode();
            // isReadyConn is cleared before the scan stops and the connection starts, so later
            // results from the same scan do not connect a second time.
            if (isReadyConn) {
                isReadyConn = false;
                scanDevice(false);
                mBluetooth.connectImmediately(device.getAddress());
            }

            // Company code 1 turns on the library's local-params flag; nothing in this class turns
            // it back off.
            if (mCompany == 1) {
                CalnoVexSx.setNeedLocalParams(true);
            }
        }
    }

    @Override
    protected void branchDiscoverService(boolean enable) {
        // An unrecognised company code matches no case, so no characteristic is set up and no
        // notification is enabled.
        switch (mCompany) {
            case AppAgreementCompat.Company_CalnoVex: branchDiscoverServiceForCalnoVex(enable);
                break;
            case AppAgreementCompat.Company_LeYi: branchDiscoverServiceForLeYi(enable);
                break;
            case AppAgreementCompat.Company_YiLai: branchDiscoverServiceForYiLai(enable);
                break;
        }
    }

    @Override
    protected void branchSendCommand() {
        // The base class's sending runs before the branch-specific commands are sent.
        super.branchSendCommand();

        switch (mCompany) {
            case AppAgreementCompat.Company_CalnoVex: branchSendCommandForCalnoVex();
                break;
            case AppAgreementCompat.Company_LeYi: branchSendCommandForLeYi();
                break;
            case AppAgreementCompat.Company_YiLai: branchSendCommandForYiLai();
                break;
        }
    }

    @Override
    protected void branchDataChanged(UUID uuid, byte[] bytes) {
        // Notifications go to the branch picked by the company code from scan time; an unknown
        // code drops them.
        switch (mCompany) {
            case AppAgreementCompat.Company_CalnoVex: branchDataChangedForCalnoVex(uuid, bytes);
                break;
            case AppAgreementCompat.Company_LeYi: branchDataChangedForLeYi(uuid, bytes);
                break;
            case AppAgreementCompat.Company_YiLai: branchDataChangedForYiLai(uuid, bytes);
                break;
        }
    }

    private void branchDiscoverServiceForCalnoVex(boolean enable) {
        // ffb1 becomes the write characteristic, and each of the three characteristics gets
        // notification set to enable. Any characteristic the service lacks is skipped, and a
        // missing ffb1 leaves mWriteCharacteristic null, so the send step writes nothing.
        BluetoothGattService gattService = mBluetooth.getGattService("0000ffb0-0000-1000-8000-00805f9b34fb");
        if (null != gattService) {
            BluetoothGattCharacteristic characteristic1 = gattService.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristic2 = gattService.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristic3 = gattService.getCharacteristic(UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb"));

            mWriteCharacteristic = characteristic1;

            if (null != characteristic1) {
                mBluetooth.setNotify(characteristic1, enable);
            }

            if (null != characteristic2) {
                mBluetooth.setNotify(characteristic2, enable);
            }

            if (null != characteristic3) {
                mBluetooth.setNotify(characteristic3, enable);
            }
        }
    }

    private void branchSendCommandForCalnoVex() {
        if (null != mWriteCharacteristic) {
            // A single profile write for user slot 1, sent directly rather than through mCommands,
            // so no response is awaited.
            mBluetooth.writeCharacteristic(mWriteCharacteristic, new UserProfileBuilder(1, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes());
        }
    }

    private void branchDataChangedForCalnoVex(UUID uuid, byte[] bytes) {
        // Notifications on the write characteristic are dropped by this branch.
        if (uuid.toString().equals("0000ffb1-0000-1000-8000-00805f9b34fb")) {
            return;
        }

        if (uuid.toString().equals("0000ffc1-0000-1000-8000-00805f9b34fb")) {
            // The library parses the measurement frames and calls back for start, cancel,
            // in-progress and final readings.
            CalnoVexSx.measureDataChanged(bytes, new SimpleMeasure() {
                @Override
                public void measureStart() {
                    mWeightValue.setVisibility(View.VISIBLE);
                    mWeightUnit.setVisibility(View.VISIBLE);
                    mWeightText.setVisibility(View.VISIBLE);
                    mWeightText.setText(R.string.measure_start);
                }

                @Override
                public void measureCancel() {
                    mWeightValue.setVisibility(View.INVISIBLE);
                    mWeightUnit.setVisibility(View.INVISIBLE);
                    mWeightText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void measuring(float weight, int precision, int unit) {
                    saveUnitInMeasure(unit);
                    mWeightText.setText(R.string.in_measure);
                    refreshWeight("%.1f",weight);
                }

                @Override
                public void measureGotten(String json) {
                    // The final result arrives as JSON of named float values; the weight entry is
                    // read out for display, and the whole map is stored with the record.
                    HashMap<String, Float> tempData = new Gson().fromJson(json, new TypeToken<HashMap<String, Float>>(){}.getType());
                    float weight = tempData.get("weight");
                    refreshWeight(1, weight);

                    // The timestamp is the phone's clock in whole seconds, not a time reported by
                    // the scale.
                    FatWeightData data = new FatWeightData(
                            mUserData.getAccountId(),
                            mUserData.getUserId(),
                            (int)(System.currentTimeMillis()/1000),
                            mCompany,
                            weight
                    );
                    data.setWeightData(tempData);
                    mActivity.getDatabaseManager().insertFatWeight(data);
                    // Scanning stops and the activity closes right after the row is saved.
                    mWeightMeasure.stopScan();
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Sets up the same service and characteristics as the CalnoVex branch; only the commands and
     * the data handling differ.
     */
    private void branchDiscoverServiceForLeYi(boolean enable) {
        BluetoothGattService gattService = mBluetooth.getGattService("0000ffb0-0000-1000-8000-00805f9b34fb");
        if (null != gattService) {
            BluetoothGattCharacteristic characteristic1 = gattService.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristic2 = gattService.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristic3 = gattService.getCharacteristic(UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb"));

            mWriteCharacteristic = characteristic1;

            if (null != characteristic1) {
                mBluetooth.setNotify(characteristic1, enable);
            }

            if (null != characteristic2) {
                mBluetooth.setNotify(characteristic2, enable);
            }

            if (null != characteristic3) {
                mBluetooth.setNotify(characteristic3, enable);
            }
        }
    }

    private void branchSendCommandForLeYi() {
        // Type 1 scales get the profile and the unit mode written directly, type 2 scales get slot
        // management through the queue, and any other type gets no command.
        if (mDevice.getType() == 1) {
            if (null != mWriteCharacteristic) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new UserProfileBuilder(1, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes());
                // The unit command is built now and written 200 ms after the profile write rather
                // than straight after it.
                final byte[] command = new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, command);
                    }
                }, 200);
            }
        } else if (mDevice.getType() == 2) {
            // 删除之前被本账号创建且未被删除的用户
            String deletedUserIdCache = mAppSharedPref.getString("DeletedUserIdCache", "");
            // User ids deleted earlier are kept as a JSON set in shared preferences, and an empty
            // string means none. Each id becomes an autoNext delete at the front of the queue, and
            // the stored set is cleared at once, before any of these deletes is sent.
            HashSet<Integer> deletedUserIds = deletedUserIdCache.isEmpty() ? new HashSet<Integer>() : new Gson().fromJson(deletedUserIdCache, new TypeToken<HashSet<Integer>>(){}.getType());
            for (int id : deletedUserIds) {
                mCommands.add(new Command(new DeleteUserBuilder(id).getBytes(), true));
            }
            mAppSharedPref.edit().putString("DeletedUserIdCache", "").apply();

            // user ids at or above this value have not yet been assigned by the scale
            isNewUser = mUserData.getUserId() >= 1073741823;
            // For a new user, the profiles of the account's other users that already hold scale
            // ids are re-sent first, then the user's own profile under slot 255. otherUserCount
            // records how many confirmations come before the new user's.
            if (isNewUser) {
                mUserIdCache.clear();
                for (FatUserData user : mActivity.getDatabaseManager().queryFatUsers(mUserData.getAccountId(), mUserData.getUserId())) {
                    if (user.getUserId() < 1073741823) {
                        mCommands.add(new Command(new UserProfileBuilder(user.getUserId(), user.getGender(), user.getAge(), user.getHeight()).getBytes(), false));
                        mUserIdCache.add(user.getUserId());
                    }
                }
                otherUserCount = mUserIdCache.size();
                mCommands.add(new Command(new UserProfileBuilder(255, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes(), false));
                mCommands.add(new Command(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes(), false));
                mCommands.add(new Command(new TimeSyncBuilder(System.currentTimeMillis()).getBytes(), false));
            } else {
                // A known user's slot is deleted without waiting for an answer and then re-created
                // with the current profile, followed by unit mode and time sync; the profile
                // confirmation then queues a history request.
                mCommands.add(new Command(new DeleteUserBuilder(mUserData.getUserId()).getBytes(), true));
                mCommands.add(new Command(new UserProfileBuilder(mUserData.getUserId(), mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes(), false));
                mCommands.add(new Command(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes(), false));
                mCommands.add(new Command(new TimeSyncBuilder(System.currentTimeMillis()).getBytes(), false));
            }

            // Starts draining the queue; a command without autoNext waits for the response handler
            // to send the next one.
            sendCommand();
        }
    }

    private void branchDataChangedForLeYi(UUID uuid, byte[] bytes) {
        if (uuid.toString().equals("0000ffb1-0000-1000-8000-00805f9b34fb")) {
            CalnoVexSx.respondCommand(bytes, new SimpleResponse() {
                @Override
                public void respond(byte commandType, boolean isSuccess) {
                    // Responses of type 0x87 are ignored entirely: they neither cancel mSecurity
                    // nor advance the queue.
                    if (commandType == (byte) 0x87) return;

                    // Any other response cancels the pending mSecurity runnable. The queue
                    // advances only on success, so after a failed response no further command is
                    // sent here.
                    mHandler.removeCallbacks(mSecurity);

                    if (isSuccess) {
                        sendCommand();
                    }
                }

                @Override
                public void respondUserProfile(boolean isAdded, int userId) {
                    if (isAdded) {
                        // For a known user the history request goes to the end of the queue, after
                        // the unit and time commands already waiting there.
                        if (!isNewUser) mCommands.add(new Command(new HistoryBuilder(userId).getBytes(), false));
                        // For a new user, only the confirmation that arrives when the counter
                        // reaches 0 carries the scale-assigned id. That id replaces the
                        // placeholder id in the database, is stored as the scale's last user, and
                        // becomes the id of mUserData and of the AppManager user.
                        if (isNewUser && otherUserCount-- == 0) {
                            mActivity.getDatabaseManager().updateFatUserId(mUserData.getAccountId(), userId, mUserData.getUserId());
                            mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), userId).apply();
                            mUserData.setUserId(userId);
                            AppManager.getInstance().setFatUser(mUserData);
                        }
                    } else {
                        // A rejected placeholder profile falls back to the lowest slot from 1 to 9
                        // that no other user holds. With cached ids 1, 2 and 4 the loop picks 3;
                        // with 1 to 9 all taken it stops at 10.
                        if (userId == 255) {
                            int id = 1;
                            while (id < 10 && mUserIdCache.contains(id)) id++;

                            // The remaining queue is dropped and rebuilt for the chosen slot. If
                            // every other profile was confirmed, otherUserCount is already 0,
                            // because a rejection does not decrement it, so the new slot's
                            // confirmation takes the id handover branch above.
                            mCommands.clear();
                            mCommands.add(new Command(new DeleteUserBuilder(id).getBytes(), true));
                            mCommands.add(new Command(new UserProfileBuilder(id, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes(), false));
                            mCommands.add(new Command(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes(), false));
                            mCommands.add(new Command(new TimeSyncBuilder(System.currentTimeMillis()).getBytes(), false));
                            sendCommand();
                        }
                    }
                }

                @Override
                public void respondHistory(int state, long count) {
                }
            });
        } else if (uuid.toString().equals("0000ffb2-0000-1000-8000-00805f9b34fb")) { // 缓存历史数据
            // History records arrive on ffb2 one at a time and are buffered until the transfer
            // finishes.
            CalnoVexSx.transmitHistory(bytes, new TransmissionCallback() {
                @Override
                public void transmitted(String json) {
                    HashMap<String, Number> tempData = new Gson().fromJson(json, new TypeToken<HashMap<String, Number>>(){}.getType());
                    float weight = tempData.get("weight").floatValue();
                    float userId = tempData.get("u_id").floatValue();
                    int timestamp = tempData.get("measure_timestamp").intValue();
                    // Each record is saved under the user id and the measure timestamp the scale
                    // reports, not under the current user and the phone's clock.
                    FatWeightData data = new FatWeightData(mUserData.getAccountId(), (int)userId, timestamp, mCompany, weight);

                    HashMap<String, Float> weightData = new HashMap<>();
                    // Every numeric field, including u_id and the timestamp, is copied as a float
                    // into the stored map.
                    for (String key : tempData.keySet()) weightData.put(key, tempData.get(key).floatValue());
                    data.setWeightData(weightData);

                    historyDataCache.add(data);
                }

                @Override
                public void finished() {
                    // The batch is saved and the cache emptied before the scale's records for the
                    // current user are deleted; that delete is written directly, outside the
                    // command queue.
                    mActivity.getDatabaseManager().batchInsertFatWeight(historyDataCache);
                    historyDataCache.clear();
                    mBluetooth.writeCharacteristic(mWriteCharacteristic, new DeleteRecordBuilder(mUserData.getUserId()).getBytes());
                }
            });
        } else if (uuid.toString().equals("0000ffc1-0000-1000-8000-00805f9b34fb")) {
            // Frames whose first byte is 0x02 or 0x03 are answered with an empty write before the
            // library parses them.
            if (bytes[0] == 0x02) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            } else if (bytes[0] == 0x03) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            }

            CalnoVexSx.measureDataChanged(bytes, new SimpleMeasure() {
                @Override
                public void measuring(float weight, int precision, int unit) {
                    saveUnitInMeasure(unit);
                    mWeightText.setText(R.string.in_measure);
                    refreshWeight("%.1f",weight);
                }

                @Override
                public void measureGotten(String json) {
                    HashMap<String, Float> tempData = new Gson().fromJson(json, new TypeToken<HashMap<String, Float>>(){}.getType());
                    float weight = tempData.get("weight");
                    refreshWeight(1, weight);

                    FatWeightData data = new FatWeightData(
                            mUserData.getAccountId(),
                            mUserData.getUserId(),
                            (int)(System.currentTimeMillis()/1000),
                            mCompany,
                            weight
                    );
                    data.setWeightData(tempData);
                    mActivity.getDatabaseManager().insertFatWeight(data);

                    // The screen closes 1300 ms after the row is saved; scanning stops and a sound
                    // plays just before.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWeightMeasure.stopScan();
                            PlayMp3.play(getContext());
                            mActivity.finish();
                        }
                    }, 1300);
                }

                @Override
                public boolean shouldCancel() {
                    return false;
                }
            });
        }
    }

    private void branchDiscoverServiceForYiLai(boolean enable) {
        // One characteristic, ffc1 on service ffcc, serves for both writes and notifications. With
        // enable false it still becomes the write characteristic, but its notification is left as
        // it is.
        BluetoothGattService gattService = mBluetooth.getGattService("0000ffcc-0000-1000-8000-00805f9b34fb");
        if (null != gattService) { // 始终为开启
            BluetoothGattCharacteristic characteristic1 = gattService.getCharacteristic(UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb"));
            mWriteCharacteristic = characteristic1;
            if (enable && null != characteristic1) {
                mBluetooth.setNotify(characteristic1, true);
            }
        }
    }

    private void branchSendCommandForYiLai() {
        if (null != mWriteCharacteristic) {
            // Both commands are autoNext, so the queue sends them 240 ms apart without waiting for
            // replies; the profile uses user slot 1.
            mCommands.add(new Command(YiLaiAgreement.getUserConfigCommand(1, mUserData.getGender(), mUserData.getAge(), (int)mUserData.getHeight()), true));
            mCommands.add(new Command(YiLaiAgreement.getConfigReqCommand(AppUnit.weightUnit2Command(AppUnit.Weight), 0), true));
            sendCommand();
        }
    }

    private void branchDataChangedForYiLai(UUID uuid, byte[] bytes) {
        if (uuid.toString().equals("0000ffc1-0000-1000-8000-00805f9b34fb")) {
            // 数据透传
            YiLaiAgreement.passThroughDataChanged(bytes, new YiLaiAgreement.SimpleCallback() {
                @Override
                public void idle() {
                    mWeightValue.setVisibility(View.INVISIBLE);
                    mWeightUnit.setVisibility(View.INVISIBLE);
                    mWeightText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void start() {
                    mWeightValue.setVisibility(View.VISIBLE);
                    mWeightUnit.setVisibility(View.VISIBLE);
                    mWeightText.setVisibility(View.VISIBLE);
                    mWeightText.setText(R.string.measure_start);
                }

                @Override
                public void temporary(float weight, int precision, int unit) {
                    saveUnitInMeasure(unit);
                    mWeightText.setText(R.string.in_measure);
                    refreshWeight("%.1f",weight);
                }

                @Override
                public void locked(String json, boolean isEnd) {
                    if (null != mWriteCharacteristic) {
                        // Each locked frame is acknowledged with a respond command built from
                        // isEnd before its JSON is parsed and saved.
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, YiLaiAgreement.getRespondCommand(isEnd));
                    }

                    HashMap<String, Float> tempData = new Gson().fromJson(json, new TypeToken<HashMap<String, Float>>(){}.getType());
                    float weight = tempData.get("weight");
                    refreshWeight(1, weight);

                    FatWeightData data = new FatWeightData(
                            mUserData.getAccountId(),
                            mUserData.getUserId(),
                            (int)(System.currentTimeMillis()/1000),
                            mCompany,
                            weight
                    );
                    data.setWeightData(tempData);
                    mActivity.getDatabaseManager().insertFatWeight(data);
                    mWeightMeasure.stopScan();
                    // This branch leaves through onBackPressed, where the other branches call
                    // finish.
                    mActivity.onBackPressed();
                }

                @Override
                public void config(boolean isSuccess) {

                }
            });
        }
    }

    private void sendCommand() {
        // Does nothing without a write characteristic or with an empty queue. poll removes the
        // head, so each queued command is written once.
        if (null != mWriteCharacteristic && !mCommands.isEmpty()) {
            Command command = mCommands.poll();
            mBluetooth.writeCharacteristic(mWriteCharacteristic, command.command);
            // An autoNext command chains to the next one after a fixed 240 ms. Any other command
            // hands its bytes to a new SecurityRunnable that replaces mSecurity and runs after its
            // delay, unless the response handler cancels it and, on success, calls sendCommand
            // again.
            if (command.autoNext) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand();
                    }
                }, 240);
            } else {
                mSecurity = new SecurityRunnable(mWriteCharacteristic, command.command);
                mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
            }
        }
    }
}
