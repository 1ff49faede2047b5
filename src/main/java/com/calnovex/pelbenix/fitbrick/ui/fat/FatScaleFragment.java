/*
 * Runs the fat-scale screen: it shows the current user's last body-composition record, target
 * weight, user list and drawer, and for devices that pass isLeYiRadio it reads live weights from
 * BLE advertisements. onResume picks the path each time the screen returns. For those devices it
 * enables Bluetooth or starts scanning and hides the fab; otherwise it shows the fab. It then
 * rebuilds the drawer, user state and views. Both scan callbacks keep only packets from the bound
 * device's address while the fragment is visible, and handleScanRecord passes them to
 * BleDemodulation. Its listener shows interim weights and, once locked, computes body parameters
 * with Pelbenix, stores a record and refreshes the views through the main-thread handler.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanRecordCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.norrilor.bluetooth.helper.BluetoothLeCompat;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.scale.CalnoVexSx;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.FatParamAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.UserRecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseScaleFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.RecordActivity;
import com.calnovex.pelbenix.fitbrick.ui.dialog.FatParamEstimateDialogFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppKeys;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;
import com.calnovex.pelbenix.fitbrick.utils.BleDemodulation;
import com.calnovex.pelbenix.fitbrick.utils.Config;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;
import com.pelbenix.fat.Pelbenix;

import java.util.ArrayList;
import java.util.List;

public class FatScaleFragment extends BaseScaleFragment<FatUserData, FatWeightData> implements View.OnClickListener, RecyclerAdapter.OnItemRecyclerClickListener {

    /**
     * Parallel arrays in which the icon and title at the same index form one drawer entry;
     * initDrawer replaces both on every onResume.
     */
    private int[] navIcons = new int[]{
            R.drawable.ic_user_manager, R.drawable.ic_device_manager, R.drawable.ic_record, R.drawable.ic_setting
    };
    private int[] navTitles = new int[]{
            R.string.user_manager, R.string.device_manager, R.string.fat_record, R.string.system_setting
    };

    private RecyclerView mRecyclerView;
    private FatParamAdapter mAdapter;
    private TextView mTargetWeight;
    private ImageView input;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fab guide step is skipped for isLeYiRadio devices because onResume hides the fab for
        // them.
        if (!isLeYiRadio(AppManager.getInstance().getDevice())) {
            mGuideKeys.add(GuideKey.Fab);
        }
        mGuideKeys.add(GuideKey.Target);
        mGuideKeys.add(GuideKey.Record);
        mGuideKeys.add(GuideKey.User);
        mGuideKeys.add(GuideKey.Drawer);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mTargetWeight = view.findViewById(R.id.user_target);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        initOthers();
        // The compat helper receives mLeScanCallbackCompat as its scan callback; onResume uses it
        // to check whether Bluetooth is on and to request enabling it.
        mBluetoothLeCompat = new BluetoothLeCompat(getActivity(), mLeScanCallbackCompat,"");
        input = view.findViewById(R.id.input);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecordActivity.class);
                // The input button is visible only while a last weight record exists; see
                // displayLastWeightData.
                intent.putExtra("EXTRA_BOOL", true);
                startActivity(intent);
            }
        });
    }

    private void initOthers(){
        // The theme is looked up under the key "FatAppTheme", with AppBlackTheme as the fallback
        // style.
        switchScaleBackByAppTheme("Fat".concat("AppTheme"), R.style.AppBlackTheme);
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new FatParamAdapter(getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
        // Taps on the target-weight text reach this fragment's onClick, which opens the target
        // setting.
        mTargetWeight.setOnClickListener(this);
        setOnUserItemClickListener(mUserItemClick);
        refreshHelpView(R.layout.layout_scale_help_fat);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no bound device, or one that fails isLeYiRadio, the fab is shown and no scan
        // starts. If Bluetooth is off, it only requests enabling with request code 1, and scanning
        // is not started in this call.
        if (mDevice != null) {
            if (isLeYiRadio(mDevice)) {
                if (!mBluetoothLeCompat.isBluetoothEnabled()) {
                    mBluetoothLeCompat.setBluetoothEnabled(getActivity(), 1);
                } else {
                    initScanner();
                    startScan();
                }
                mFab.setVisibility(View.INVISIBLE);
            }else{
                mFab.setVisibility(View.VISIBLE);
            }
        }else{
            mFab.setVisibility(View.VISIBLE);
        }
        // Drawer and user state are rebuilt first because the refresh calls after it read
        // mUserData as set by initUser.
        initDrawer();
        initUser();
        refreshNickname();
        refreshIcon();
        refreshTargetWeight();
        displayLastWeightData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private OnUserItemClickListener mUserItemClick = new OnUserItemClickListener() {
        @Override
        public void onItemClick(UserRecyclerAdapter.UserItem userItem, int position) {
            // The position indexes mUserList directly, so the adapter's user items must stay in
            // the same order as mUserList.
            FatUserData user = mUserList.get(position);
            mActivity.getAppManager().setFatUser(user);
            
            // The chosen user id is saved under the scale name followed by "LastUser", so each
            // scale type remembers its own last user.
            mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), user.getUserId()).apply();
            initUser();
            refreshNickname();
            refreshIcon();
            refreshTargetWeight();
            displayLastWeightData();
        }

        @Override
        public void addNewUser() {
            // Nine users is the limit: with a count of 9 or more, a toast is shown and the
            // personal-setup screen is not opened.
            if (mActivity.getDatabaseManager().getFatUserCounts() >= 9) {
                Toast.makeText(getContext(), getString(R.string.user_counts_limit), Toast.LENGTH_LONG).show();
            } else {
                startPersonalSet();
            }
        }
    };

    private void initDrawer(){
        navIcons = null;
        navTitles = null;

        // isLeYiRadio devices get five entries with the infant entry at index 2; other devices get
        // four entries.
        if (isLeYiRadio(mDevice)) {
            navIcons = new int[]{R.drawable.ic_user_manager, R.drawable.ic_device_manager, R.drawable.ic_infant, R.drawable.ic_record, R.drawable.ic_setting};
            navTitles = new int[]{R.string.user_manager, R.string.device_manager, R.string.holding_baby, R.string.fat_record, R.string.system_setting};
        } else {
            navIcons = new int[]{R.drawable.ic_user_manager, R.drawable.ic_device_manager, R.drawable.ic_record, R.drawable.ic_setting};
            navTitles = new int[]{R.string.user_manager, R.string.device_manager, R.string.fat_record, R.string.system_setting};
        }
        refreshNavigationItem(navIcons, navTitles);
        setOnDrawerClickListener(mDrawerClick);
    }

    // Non-negative values are drawer item positions; the item list depends on the device (see initDrawer)
    private OnDrawerClickListener mDrawerClick = new OnDrawerClickListener() {
        @Override
        public void onClick(View view, int viewID) {
            switch (viewID) {
                case 0:
                    startUserManager();
                    break;
                case 1:
                    startDeviceManager();
                    break;
                // Because the infant entry is inserted at index 2 for isLeYiRadio devices, record
                // and settings move from 2 and 3 to 3 and 4. Position 4 does nothing on other
                // devices.
                case 2:
                    if (isLeYiRadio(mDevice)) {
                        startInfant();
                    } else {
                        startRecord();
                    }
                    break;
                case 3:
                    if (isLeYiRadio(mDevice)) {
                        startRecord();
                    } else {
                        startSystemSetting();
                    }
                    break;
                case 4:
                    if (isLeYiRadio(mDevice)) {
                        startSystemSetting();
                    }
                    break;
                // A negative viewID is not a position: -3 clears the drawer sign and -1 sets it.
                case -3:
                    refreshDrawerSign(false);
                    break;
                case -1:
                    refreshDrawerSign(true);
                    break;
            }
        }
    };

    private void initUser(){
        // With no current fat user, mUserData is null and mUserList keeps whatever it held before;
        // the item list below is still rebuilt from it.
        mUserData = mActivity.getAppManager().getFatUser();
        if (mUserData != null) {
            // User ids at or above 1073741823 are sent to CalnoVexSx as 255. Smaller ids pass
            // unchanged; for example, id 5 is sent as 5.
            int sdkUserId = mUserData.getUserId() >= 1073741823 ? 255 : mUserData.getUserId();
            CalnoVexSx.setUserInfo(sdkUserId,
                    mUserData.getGender(),
                    mUserData.getAge(),
                    mUserData.getHeight());

            // The list is queried with the account id and the current user's id; a null result
            // becomes an empty list so the loop below can run.
            mUserList = mActivity.getDatabaseManager().queryFatUsers(mUserData.getAccountId(), mUserData.getUserId());
            if (mUserList == null)
                mUserList = new ArrayList<FatUserData>();
        }

        List<UserRecyclerAdapter.UserItem> userItems = new ArrayList<UserRecyclerAdapter.UserItem>();
        for (FatUserData user : mUserList) {
            userItems.add(new UserRecyclerAdapter.UserItem(user.getIconUri(), user.getNickname(), user.getUserId()));
        }
        // The "add user" entry always goes last, so the adapter holds one more item than
        // mUserList, for example three items for two users.
        userItems.add(new UserRecyclerAdapter.UserItem("", getString(R.string.add_user)));
        refreshUserAdapter(userItems);
    }

    private void refreshTargetWeight(){
        // A target weight of exactly 0 means none is set, so a prompt is shown instead of a value.
        if (mUserData.getTargetWeight() == 0f) {
            mTargetWeight.setText(R.string.set_target_weight);
        } else {
            // "&#160;" is a non-breaking space. It becomes a real space only through fromHtml.
            String text = AppUnit.getWeightTextWithUnit(getString(R.string.target_weight) + ":&#160;", 1, mUserData.getTargetWeight(), true);
            mTargetWeight.setText(AppUtils.fromHtml(text));
        }
        refreshWeightViewTarget(mUserData.getTargetWeight());
    }

    private void displayLastWeightData(){
        // The last stored record for this account and user drives the parameter list, the big
        // weight value and the input button.
        mWeightData = mActivity.getDatabaseManager().queryLastFatWeight(mUserData.getAccountId(), mUserData.getUserId());
        if (mWeightData == null) {
            mAdapter.clear();
            // With no record, the list is cleared, the weight reads "0" in the current unit, and
            // the input button is hidden.
            refreshWeightView("0", AppUnit.getWeightUnitText(AppUnit.Weight));
            input.setVisibility(View.INVISIBLE);
        } else {
            mAdapter.setData(AppKeys.Keys, mWeightData, mUserData);
            refreshWeightView( AppUnit.getWeightText(1, mWeightData.getWeight()), AppUnit.getWeightUnitText(AppUnit.Weight));
            input.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view){
        // Repeated taps that ButtonUtils, keyed by the view id, judges too close together are
        // ignored.
        if (ButtonUtils.isFastDoubleClick(view.getId())) return;

        startTarget();
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View view, int position){
        String key = mAdapter.getItemKey(position);
        // The estimate dialog opens only when the tapped parameter has a non-zero value and
        // AppKeys allows a dialog for that key.
        if (mWeightData.getWeightValue(key) != 0f && AppKeys.showParamDialog(key)) {
            FatParamEstimateDialogFragment dialog = FatParamEstimateDialogFragment.newInstance(key,
                    mWeightData.getWeightValue(key),
                    mWeightData.getWeight(),
                    mWeightData.getCompany());

            dialog.show(getActivity().getSupportFragmentManager(), "FatParamEstimateDialogFragment");
        }
    }

    private boolean isLeYiRadio(DeviceData device) {
        return isLeYiYoHealth(device) || isLeYi59(device);
    }

    private boolean isLeYiYoHealth(DeviceData device) {
        // An isLeYi device of type 255 passes isLeYiYoHealth.
        return isLeYi(device) && device.getType() == 255;
    }

    private boolean isLeYi59(DeviceData device) {
        // An isLeYi device of type 0x01 passes isLeYi59; isLeYiRadio accepts either type.
        return isLeYi(device) && device.getType() == 0x01;
    }

    private boolean isLeYi(DeviceData device) {
        // Null-safe: a null device fails every check built on isLeYi, so isLeYiRadio(null) is
        // false.
        return device != null && device.getCompanyCode() == AppAgreementCompat.Company_LeYi && device.getCategory() == Config.TypeScaleFat;
    }

    private boolean isYoHealth(BluetoothDevice device) {
        return !TextUtils.isEmpty(device.getName()) && device.getName().contains("YoHealth") && device.getAddress().equals(AppManager.getInstance().getDevice().getAddress());
    }

    private BluetoothLeCompat.LeScanCallbackCompat mLeScanCallbackCompat = new BluetoothLeCompat.LeScanCallbackCompat() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Advertisements without a device name are dropped before the address check.
            if (TextUtils.isEmpty(device.getName())) return;

            System.out.println("norriLor-And: Device="+device.getName()+"|"+device.getAddress());
            // Only packets from the bound device's address go on; with no bound device, all
            // packets are ignored.
            if (mDevice == null) {
                return;
            } else if (!mDevice.getAddress().equals(device.getAddress())) {
                return;
            }

            DeviceData dev = AppAgreementCompat.getDeviceFromLeScan(device, scanRecord, -1);
            // The device is parsed before the visibility check, but nothing reaches
            // handleScanRecord while the fragment is not visible.
            if (!isVisible()) return;

            handleScanRecord(dev, scanRecord);
        }

        @Override
        public void onScanFailed(int errorCode) {
            handleScanFailed18(errorCode);
        }
    };

    private void initScanner(){
        // The BluetoothScanManager path, started by onResume, filters like mLeScanCallbackCompat
        // but also drops results that have no scan record.
        mScanManager = BluetoothScanManager.getInstance(getActivity());
        mScanManager.setScanCallbackCompat(new ScanCallbackCompat() {
            @Override
            public void onScanResult(int callbackType, ScanResultCompat result) {
                super.onScanResult(callbackType, result);
                ScanRecordCompat scanRecord = result.getScanRecord();
                if (scanRecord == null) return;

                if (mDevice == null) {
                    return;
                } else if (!mDevice.getAddress().equals(result.getLeDevice().getAddress())) {
                    return;
                }

                DeviceData dev = AppAgreementCompat.getDeviceFromLeScan(result.getDevice(), scanRecord.getBytes(), -1);
                if (!isVisible()) return;

                handleScanRecord(dev, scanRecord.getBytes());
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                handleScanFailed(errorCode);
            }
        });
    }

    /**
     * Used to post view updates to the main thread from the demodulation callbacks.
     */
    private Handler refreshUI = new Handler(Looper.getMainLooper());
    private BleDemodulation.Listener listener = new BleDemodulation.Listener() {
        @Override
        public void temporary(float weight) {
            // Marks that an interim reading arrived, which allows the next successful locked
            // reading to be stored.
            preStatus=1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    measureWeightView(AppUnit.getWeightText(1, weight), AppUnit.getWeightUnitText(AppUnit.Weight));
                }
            });
        }

        @Override
        public void locked(float weight, int impedance) {
            Pelbenix calculator = new Pelbenix();
            // Gender 1 is passed as 1 and any other value as 0. A non-zero bodyError skips both
            // storing and the UI refresh; only the delayed reset below still runs.
            int bodyError = calculator.checkBodyInfo(weight,
                    mUserData.getHeight(),
                    mUserData.getAge(),
                    mUserData.getGender() == 1 ? 1 : 0);
            // getBodyParams fills the calculator's ly* fields used below when it returns 0.
            int impedanceError = calculator.getBodyParams(impedance);
            System.out.println("norriLor-And: bodyError=" + bodyError + ", impedanceError=" + impedanceError);
            System.out.println("norriLor-And: bodyError=" + calculator.lyBodyFatRate );

            if (bodyError == 0) {
                FatWeightData fatWeight = new FatWeightData(mUserData.getAccountId(),
                        mUserData.getUserId(),
                        (int) (System.currentTimeMillis() / 1000),
                        AppManager.getInstance().getDevice().getCompanyCode(),
                        weight);
                if (impedanceError == 0) {
                    fatWeight.setFat((float) calculator.lyBodyFatRate);
                    fatWeight.setMoisture((float) calculator.lyWaterPercentage);
                    fatWeight.setMuscle((float) calculator.lyMuscleRate);
                    fatWeight.setBone((float) calculator.lyBoneKg);
                    fatWeight.setBmr((float) calculator.lyBMR);
                    fatWeight.setBmi((float) calculator.lyBMI);
                    fatWeight.setVisceralFat((float) calculator.lyVFaL);
                    fatWeight.setStandardWeight((float) calculator.lyIdealWeight);
                    fatWeight.setWeightControl((float) calculator.lyWeightC);
                    fatWeight.setFatMass((float) calculator.lyFatMass);
                    fatWeight.setFatFreeMass((float) calculator.lyFatFreeMass);
                    fatWeight.setBodyAge((float) calculator.lyBodyAge);
                } else {
                    // Without valid impedance, the record gets only BMI. The insert below also
                    // requires impedanceError 0, so such a record is not stored, although the view
                    // still shows the locked weight.
                    fatWeight.setBmi((float) calculator.lyBMI);
                }
                System.out.println("norriLor-And: bodyError= preStatus"+ preStatus );
                // A reading is stored only once per interim sequence. For example, temporary sets
                // preStatus to 1, and the first locked call stores the reading and sets it to 0. A
                // second locked call before another temporary call stores nothing.
                if(preStatus==1 && impedanceError == 0){
                    mActivity.getDatabaseManager().insertFatWeight(fatWeight);
                        preStatus=0;
                }

                refreshUI.post(new Runnable() {
                    @Override
                    public void run() {
                        // displayLastWeightData reloads from the database, so the record just
                        // stored is shown. The weight view is then set to the locked weight even
                        // when nothing was stored.
                        displayLastWeightData();
                        refreshWeightView(AppUnit.getWeightText(1, weight), AppUnit.getWeightUnitText(AppUnit.Weight));
                        PlayMp3.play(getContext());
                    }
                });
            }
            // Every locked callback, including one with a bodyError, schedules
            // BleDemodulation.resetStatus to run five times after 15 × 1000 ms, that is 15
            // seconds.
            refreshUI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 5; i++) {
                        BleDemodulation.resetStatus();
                    }
                }
            }, 15 * 1000);


        }
    };

    /**
     * Set to 1 by temporary and back to 0 after a stored record, and shared between the two
     * listener callbacks.
     */
    int preStatus=0;
    private void handleScanRecord(DeviceData device, byte[] scanRecord){
        int deviceGroup = -1;
        // The device type picks the BleDemodulation group: type 255 uses group 0x01, type 0x01
        // uses group 0x02, and any other device is ignored.
        if (isLeYiYoHealth(device)) {
            deviceGroup = 0x01;
        } else if (isLeYi59(device)) {
            deviceGroup = 0x02;
        } else {
            return;
        }

       BleDemodulation.handleScanRecord(deviceGroup, scanRecord, listener);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_scale_fat;
    }
}
