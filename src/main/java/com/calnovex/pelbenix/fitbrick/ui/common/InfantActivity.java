/*
 * Runs a three-reading infant weighing screen. It decodes BLE advertisements from a body-fat scale
 * through LeYiRadioAgreement, and the results arrive as messages on radioHandler, which moves
 * mStep from 0 to 1 to 2 as locked readings come in. The first two locked readings are kept in
 * firstLocked and secondLocked, and their compensated difference becomes the infant weight shown
 * in the third slot. That value is stored in a map keyed by epoch seconds, saved as JSON in shared
 * preferences, and listed newest first in a swipeable RecyclerView whose positions match keyList.
 * Scanning starts in onResume and stops in onPause, and a live reading after a finished round
 * clears the slots for a new round.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanRecordCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.norrilor.bluetooth.helper.BluetoothLeCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerItemSwipeAdapter;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;
import com.calnovex.pelbenix.fitbrick.agreement.LeYiRadioAgreement;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.interfaces.RecyclerItem;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseThemeActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;
import com.calnovex.pelbenix.fitbrick.utils.bluetooth.BluetoothScanPrerequisite;
import com.calnovex.pelbenix.fitbrick.view.WeightDataTextView;
import com.calnovex.pelbenix.fitbrick.view.WeightDataView;
import com.calnovex.pelbenix.fitbrick.utils.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 抱婴活动
 */
public class InfantActivity extends BaseThemeActivity
{
    /**
     * Request code used when onResume asks the user to turn Bluetooth on; onActivityResult does
     * not check it and only calls super.
     */
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;

    /**
     * Per-theme image sets, each holding the mom, holding and infant drawables in that order;
     * refreshStepWeight reads them by step index 0 to 2.
     */
    private static final int[] BlueRes = {R.drawable.infant_mom_blue, R.drawable.infant_holding_blue, R.drawable.infant_blue};
    private static final int[] GreenRes = {R.drawable.infant_mom_green, R.drawable.infant_holding_green, R.drawable.infant_green};
    private static final int[] BlackRes = {R.drawable.infant_mom_black, R.drawable.infant_holding_black, R.drawable.infant_black};
    private static final int[] CoffeeRes = {R.drawable.infant_mom_coffee, R.drawable.infant_holding_coffee, R.drawable.infant_coffee};
    private static final int[] YellowRes = {R.drawable.infant_mom_yellow, R.drawable.infant_holding_yellow, R.drawable.infant_yellow};
    private static final int[] PinkRes = {R.drawable.infant_mom_pink, R.drawable.infant_holding_pink, R.drawable.infant_pink};
    /**
     * Chosen in onCreate by switchImageResByAppTheme before any slot image is set; it stays the
     * blue set when the theme matches no case.
     */
    private int[] imageRes = BlueRes;

    private BluetoothLeCompat mBluetoothLeCompat;
    private InfantRecordAdapter mAdapter;
    private BluetoothScanManager scanManager;

    private WeightDataView mWeight;
    private WeightDataTextView mWeightText;
    private TextView tips;
    private Button mButton;
    private ConstraintLayout mLayout;
    private ImageView image1, image2, image3;
    private TextView text1, text2, text3;

    /**
     * Infant weights keyed by measurement time in epoch seconds as a decimal string; loaded in
     * getOptionItems and written back as JSON by saveInfantDataCache.
     */
    private HashMap<String, Float> dataMap;
    /**
     * Keys of dataMap in the same order as the adapter's rows (newest first), so a row position
     * indexes keyList directly.
     */
    private ArrayList<String> keyList;
    /**
     * Built from measure_time_pattern in getOptionItems and reused when measureLocked adds a row.
     */
    private SimpleDateFormat format;

    /**
     * Infant weight derived in nextStep from the two locked readings; shown by the step-2 tip and
     * saved by measureLocked.
     */
    private float mLastInfantWeight;
    /**
     * Step of the current round: 0 waits for the first locked reading, 1 for the second, 2 means
     * complete. A lock received at 2 overwrites slot 2 and moves it to 3, where refreshTips and
     * measureLocked do nothing until a live reading resets it.
     */
    private int mStep = 0;
    private boolean isNeedConn = true;
    /**
     * Both locked values keep the previous round's numbers until nextStep overwrites them.
     */
    private float firstLocked = 0f;
    private float secondLocked = 0f;
    /**
     * Mirrors the last refreshButton call; onResume scans only while it is false, which onCreate
     * sets.
     */
    private boolean mShowButton = true;
    /**
     * True while text1 and text2 sit in each other's positions after swapViewPlaces;
     * refreshStepWeight then writes step 0 into text2 and step 1 into text1.
     */
    private boolean mSwapped = false;

    /**
     * Receives the scan started by startScanApi18. Each advertisement is decoded to a DeviceData.
     * LeYi fat scales of type 0xFF or 1 have their record passed, with the current fat user, to
     * the matching parser, which reports to radioHandler. This path does not compare the address
     * with the bound device.
     */
    private BluetoothLeCompat.LeScanCallbackCompat mLeScanCallbackCompat = new BluetoothLeCompat.LeScanCallbackCompat()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            DeviceData deviceFromLeScan = AppAgreementCompat.getDeviceFromLeScan(device, scanRecord, -1);
            if (isLeYiYoHealth(deviceFromLeScan)) // yo health scan record
            {
                LeYiRadioAgreement.measureLeScan(radioHandler, scanRecord, AppManager.getInstance().getFatUser());
            }
            else if (isLeYi59(deviceFromLeScan))
            {
                LeYiRadioAgreement.measureLeScan59(radioHandler, scanRecord, AppManager.getInstance().getFatUser());
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            // Error codes 5 and 6 hand control to BluetoothScanPrerequisite; other codes are
            // ignored.
            if (errorCode == 5 || errorCode == 6)
            {
                BluetoothScanPrerequisite.achieveBluetoothScanPrerequisite(InfantActivity.this);
            }
        }
    };

    /**
     * Created during construction on the main thread, so it posts to the main looper; it only
     * holds the delayed scan starts that stopScan clears.
     */
    private Handler mScanHandler = new Handler();
    /**
     * Gets the parsers' results on the main thread. Message 128 carries a live float under
     * "Temporary"; 130 and 134 carry a JSON map under "Locked" with the reading under "weight".
     */
    private Handler radioHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle arg = msg.getData();
            switch (msg.what)
            {
                case 128:
                    float temp = arg.getFloat("Temporary");
                    measureWeightView(AppUnit.getWeightText(1, temp), AppUnit.getWeightUnitText(AppUnit.Weight));

                    // 如果已经处于最后一步,那么重新跟随秤的称重
                    if (mStep >= 2)
                    {
                        // Resetting puts mStep back to 0, so the next locked reading starts a new
                        // round as the first reading.
                        clearStepWeight();
                        refreshTips(mStep);
                    }

                    break;
                case 130:
                case 134:
                    String locked = arg.getString("Locked");
                    // An empty or missing string is ignored, leaving the step and display
                    // unchanged.
                    if (!TextUtils.isEmpty(locked))
                    {
                        float weight = new Gson().<HashMap<String, Float>>fromJson(locked, new TypeToken<HashMap<String, Float>>(){}.getType()).get("weight");
                        lockedWeightView(AppUnit.getWeightText(1, weight), AppUnit.getWeightUnitText(AppUnit.Weight));
                        // Order matters: the reading fills the slot of the current step before
                        // nextStep advances mStep, and measureLocked then acts on the advanced
                        // step. Example: at mStep 1, a lock of w fills slot 1, sets secondLocked
                        // to w, moves to 2 and saves the infant weight.
                        refreshStepWeight(mStep, weight);
                        nextStep(weight);
                        refreshTips(mStep);
                        measureLocked();
                        PlayMp3.play(InfantActivity.this);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infant);

        // Must run before the refreshStepWeight call below, which reads imageRes.
        switchImageResByAppTheme();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.holding_baby);

        DeviceData device = AppManager.getInstance().getDevice();
        // True only for a bound device of the fat-scale category whose type is not 255.
        isNeedConn = (device != null && (device.getCategory() == Config.TypeScaleFat && device.getType() != 255));

        mWeight = findViewById(R.id.measure_weight);
        mWeightText = findViewById(R.id.measure_weight_text);
        tips = findViewById(R.id.infant_tips);

        mLayout = findViewById(R.id.layout);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);

        mButton = findViewById(R.id.begin);
        mButton.setBackground(getButtonBack());
        mButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_transparent_h1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(decoration);


        mAdapter = new InfantRecordAdapter(this);
        // The position is the adapter row and matches the keyList index, because both are newest
        // first and new records go in at index 0 of each; the entry is then dropped from the map
        // and the cache rewritten.
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener()
        {
            @Override
            public void removed(int position)
            {
                String key = keyList.remove(position);
                dataMap.remove(key);
                saveInfantDataCache();
            }
        });
        // getOptionItems also sets dataMap, keyList and format, which the radio handler needs;
        // scanning starts later in onResume, so they exist before any locked reading arrives.
        mAdapter.addItems(getOptionItems());
        recyclerView.setAdapter(mAdapter);


        refreshReadyTips();
        // Hides the button, shows the step layout and sets mShowButton false, so onResume starts
        // scanning.
        refreshButton(false);
        // Step 0 with weight 0 shows "--" in slot 0 with the themed image.
        refreshStepWeight(0, 0f);
        refreshTips(0);
        lockedWeightView("0", AppUnit.getWeightUnitText(AppUnit.Weight));

        mBluetoothLeCompat = new BluetoothLeCompat(this, mLeScanCallbackCompat, "");
        // The bound device is captured by the scanner callback, which filters results by its
        // address.
        initScanner(device);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!mShowButton)
        {
            // While Bluetooth is off, the enable prompt is shown instead of scanning; returning
            // from it runs onResume again, which scans once Bluetooth is on.
            if (!mBluetoothLeCompat.isBluetoothEnabled())
            {
                mBluetoothLeCompat.setBluetoothEnabled(InfantActivity.this, REQUEST_CODE_ENABLE_BLUETOOTH);
            }
            else
            {
                startScan();
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Stopping before super ends pending delayed starts and running scans as the activity
        // leaves the foreground.
        stopScan();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }



    /**
     * Maps the saved app theme to an image set; the orange theme reuses the blue set and unmatched
     * themes keep the current imageRes.
     */
    protected void switchImageResByAppTheme()
    {
        switch (getLastAppThemeId())
        {
            case R.style.AppBlueTheme: // 蓝色
                imageRes = BlueRes;
                break;
            case R.style.AppGreenTheme: // 绿色
                imageRes = GreenRes;
                break;
            case R.style.AppBlackTheme: // 黑色
                imageRes = BlackRes;
                break;
            case R.style.AppCoffeeTheme: // 咖啡色
                imageRes = CoffeeRes;
                break;
            case R.style.AppOrangeTheme: // 橙色
                imageRes = BlueRes;
                break;
            case R.style.AppYellowTheme: // 黄色
                imageRes = YellowRes;
                break;
            case R.style.AppPinkTheme: // 粉色
                imageRes = PinkRes;
                break;
            default:
                break;
        }
    }

    /**
     * 测量实时测量体重显示界面
     * @param weight
     * @param unit
     */
    private void measureWeightView(final String weight, final String unit)
    {
        // runOnUiThread runs at once when already on the main thread, as with calls from
        // radioHandler.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mWeightText.setValue(weight, unit);
            }
        });
    }

    /**
     * 测量锁定后显示测量体重界面
     * @param weight
     * @param unit
     */
    private void lockedWeightView(final String weight, final String unit)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The locked value is also copied to the live text so both views agree after a
                // lock.
                mWeight.setLockedValue(weight, unit);
                mWeightText.setValue(weight, unit);
            }
        });
    }

    /**
     * 刷新按钮
     * @param showButton
     */
    private void refreshButton(boolean showButton)
    {
        if (showButton)
        {
            mButton.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            mButton.setVisibility(View.INVISIBLE);
            mLayout.setVisibility(View.VISIBLE);
        }
        // Recorded so onResume knows whether scanning should run.
        mShowButton = showButton;
    }

    /**
     * 准备测量tips
     */
    private void refreshReadyTips()
    {
        tips.setText(R.string.infant_tip1);
    }

    /**
     * 刷新tips
     * @param step
     */
    private void refreshTips(int step)
    {
        switch (step)
        {
            case 0:
                tips.setText(R.string.infant_tip2);
                break;
            case 1:
                tips.setText(R.string.infant_tip3);
                break;
            case 2:
                // Tip 4 is a format string filled with the infant weight from the last nextStep
                // call.
                String infant = String.format(Locale.getDefault(), getString(R.string.infant_tip4), AppUnit.getWeightTextWithUnit(1, mLastInfantWeight));
                tips.setText(infant);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新每一步称重数值
     * @param step
     */
    private void refreshStepWeight(int step, float weight)
    {
        String weightStr;
        // Zero is treated as no value and shown as "--".
        if (weight == 0f)
        {
            weightStr = "--";
        }
        else
        {
            weightStr = AppUnit.getWeightTextWithUnit(1, weight);
        }
        // Each step also switches that slot's image to the themed variant. With mSwapped set,
        // steps 0 and 1 write into each other's text view because those views have moved into each
        // other's positions.
        switch (step)
        {
            case 0:
                image1.setImageResource(imageRes[0]);
                if (mSwapped)
                {
                    text2.setText(weightStr);
                }
                else
                {
                    text1.setText(weightStr);
                }
                break;
            case 1:
                image2.setImageResource(imageRes[1]);
                if (mSwapped)
                {
                    text1.setText(weightStr);
                }
                else
                {
                    text2.setText(weightStr);
                }
                break;
            case 2:
                image3.setImageResource(imageRes[2]);
                text3.setText(weightStr);
                break;
            default:
                break;
        }
    }

    /**
     * 保存每次抱婴的数据到SP
     */
    private void saveInfantDataCache()
    {
        // Rewrites the whole map as one JSON object under "InfantDataCache"; apply() writes
        // asynchronously.
        mAppSharedPref.edit().putString("InfantDataCache", new Gson().toJson(dataMap)).apply();
    }

    /**
     * 清空所有步骤数据
     */
    private void clearStepWeight()
    {
        mStep = 0;
        image1.setImageResource(imageRes[0]);
        // Slots 1 and 2 go back to neutral images while slot 0 keeps its themed one, matching a
        // fresh round that awaits only the first reading.
        image2.setImageResource(R.drawable.infant_holding);
        image3.setImageResource(R.drawable.infant);
        text1.setText("--");
        text2.setText("--");
        text3.setText("--");
    }

    /**
     * 获取所有列表数据
     * @return
     */
    private List<InfantRecordAdapter.MyItem> getOptionItems()
    {
        ArrayList<InfantRecordAdapter.MyItem> items = new ArrayList<>();
        String cache = mAppSharedPref.getString("InfantDataCache", "");
        if (!cache.isEmpty())
        {
            // The cache parses into a map of epoch-second strings to weights, the same shape
            // debugTest produces.
            dataMap = new Gson().fromJson(cache, new TypeToken<HashMap<String, Float>>(){}.getType());
        }
        else
        {
            dataMap = new HashMap<>();
        }
        keyList = new ArrayList<>(dataMap.keySet());
        // Sorting then reversing gives newest first; string order equals numeric order because the
        // keys have the same digit count, e.g. "1505187626" sorts after "1505089252".
        Collections.sort(keyList);
        Collections.reverse(keyList);
        format = new SimpleDateFormat(getString(R.string.measure_time_pattern), Locale.getDefault());
        for (String key : keyList)
        {
            // The key's seconds are parsed as a base-10 int and multiplied by 1000L, so the
            // product is a long; "1505187626" gives 1505187626000 ms.
            InfantRecordAdapter.MyItem item =
                    new InfantRecordAdapter.MyItem(format.format(new Date(Integer.parseInt(key, 10) * 1000L)),
                            AppUnit.getWeightTextWithUnit(1, dataMap.get(key)));
            items.add(item);
        }
        return items;
    }

    /**
     * 获取按钮的背景
     */
    private Drawable getButtonBack()
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppUtils.getColorPrimary(this));
        drawable.setCornerRadius(AppUtils.dp2px(this, 100F));

        GradientDrawable disabled = new GradientDrawable();
        disabled.setColor(Color.parseColor("#999999"));
        disabled.setCornerRadius(AppUtils.dp2px(this, 100F));

        StateListDrawable rtn = new StateListDrawable();
        // State sets are matched in order, so the empty set, which matches any state, must come
        // after the enabled entry; the gray shape shows when the button is disabled.
        rtn.addState(new int[]{android.R.attr.state_enabled}, drawable);
        rtn.addState(new int[]{}, disabled);

        return rtn;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始扫描适用于API=18
     */
    private void startScanApi18()
    {
        // The scan starts one second after being requested, unless stopScan comes first.
        mScanHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Results of this scan arrive at mLeScanCallbackCompat.
                mBluetoothLeCompat.scanDeviceRegular(15000, 100);
            }
        }, 1000);
    }

    /**
     * 开始扫描适用于API=21
     */
    private void startScanApi21()
    {
        mScanHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Results of this cycle scan go to the callback set in initScanner.
                scanManager.startCycleScan();
            }
        }, 1000);
    }

    private void startScan()
    {
        // Only the BluetoothLeCompat path is started here.
        startScanApi18();
    }

    private void stopScan()
    {
        // Passing null removes every pending runnable on mScanHandler, so a delayed start posted
        // just before onPause cannot fire after it.
        mScanHandler.removeCallbacksAndMessages(null);
        if (mBluetoothLeCompat.isScanning())
        {
            mBluetoothLeCompat.stopScan();
        }
        // scanManager is null only before initScanner runs in onCreate.
        if (scanManager != null)
        {
            if (scanManager.isScanning())
            {
                scanManager.stopCycleScan();
            }
        }
    }

    private void initScanner(final DeviceData device)
    {
        scanManager = BluetoothScanManager.getInstance(this);
        scanManager.setScanCallbackCompat(new ScanCallbackCompat()
        {
            @Override
            public void onScanResult(int callbackType, ScanResultCompat result)
            {
                // Results without a scan record, or arriving while no device is bound, are
                // dropped. Otherwise only the bound device's address is decoded, with the same
                // type dispatch as mLeScanCallbackCompat.
                ScanRecordCompat scanRecord = result.getScanRecord();
                if (scanRecord == null) return;
                if (device == null) return;

                if (device.getAddress().equals(result.getLeDevice().getAddress()))
                {
                    DeviceData scanDevice = AppAgreementCompat.getDeviceFromLeScan(
                            result.getDevice(), scanRecord.getBytes(), -1);
                    if (isLeYiYoHealth(scanDevice))
                    {
                        LeYiRadioAgreement.measureLeScan(radioHandler, scanRecord.getBytes(), AppManager.getInstance().getFatUser());
                    }
                    else if (isLeYi59(scanDevice))
                    {
                        LeYiRadioAgreement.measureLeScan59(radioHandler, scanRecord.getBytes(), AppManager.getInstance().getFatUser());
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode)
            {
                super.onScanFailed(errorCode);
                // Same handling as the other callback: codes 5 and 6 go to
                // BluetoothScanPrerequisite.
                if (errorCode == 5 || errorCode == 6)
                {
                    BluetoothScanPrerequisite.achieveBluetoothScanPrerequisite(InfantActivity.this);
                }
            }
        });
    }

    private boolean isLeYiRadio(DeviceData device)
    {
        // True for either parser-supported type.
        return isLeYiYoHealth(device) || isLeYi59(device);
    }

    /**
     * 是否是乐怡健的YoHealth
     * @param device
     * @return
     */
    private boolean isLeYiYoHealth(DeviceData device)
    {
        // Type 0xFF selects the measureLeScan parser.
        return isLeYi(device) && device.getType() == 0xFF; // 255
    }

    private boolean isYoHealth(BluetoothDevice device)
    {
        // Requires a non-empty name containing "YoHealth" and the address of the currently bound
        // device.
        return !TextUtils.isEmpty(device.getName()) && device.getName().contains("YoHealth")
                && device.getAddress().equals(AppManager.getInstance().getDevice().getAddress());
    }

    /**
     * 是否是乐怡健类型为1的设备
     * @param device
     * @return
     */
    private boolean isLeYi59(DeviceData device)
    {
        // Type 1 selects the measureLeScan59 parser.
        return isLeYi(device) && device.getType() == 0x01; // 1
    }

    private boolean isLeYi(DeviceData device)
    {
        // A null device returns false before any getter runs, so the type checks above can take
        // any decoded scan.
        return device != null && device.getCompanyCode() == AppAgreementCompat.Company_LeYi && device.getCategory() == Config.TypeScaleFat;
    }

    /**
     * 前进一步
     */
    private void nextStep(float weight)
    {
        // Only the reading at step 0 replaces firstLocked and only the one at step 1 replaces
        // secondLocked. mLastInfantWeight is recomputed on every call but is read only once mStep
        // reaches 2, when both values come from this round.
        firstLocked = (mStep == 0 ? weight : firstLocked);
        secondLocked = (mStep == 1 ? weight : secondLocked);
        mLastInfantWeight = AppUnit.compensateDif(firstLocked, secondLocked);
        mStep++;
    }

    /**
     * 测量锁定,第二步清空下一步数据,第三步将宝宝体重保存到SP
     */
    private void measureLocked()
    {
        // After the first lock, slot 1 is cleared to "--" and given its themed image, marking the
        // next position to fill.
        if (mStep == 1)
        {
            refreshStepWeight(mStep, 0f);
        }
        else if (mStep == 2)
        {
            refreshStepWeight(mStep, mLastInfantWeight);
            if (mLastInfantWeight == 0f) // 免得添加无意义的数据
            {
                return;
            }
            // When the first reading is the heavier, the text views trade places so the lighter
            // reading sits in the first slot; toggling mSwapped keeps later rounds writing to the
            // right view.
            if (firstLocked > secondLocked)
            {
                swapViewPlaces();
                mSwapped = !mSwapped;
            }
            // The key is the current epoch second as a string, the format getOptionItems parses.
            String key = String.valueOf(System.currentTimeMillis() / 1000);
            dataMap.put(key, mLastInfantWeight);
            // Inserted at index 0 in both keyList and the adapter, keeping positions aligned for
            // swipe removal.
            keyList.add(0, key);
            saveInfantDataCache();

            // add data
            mAdapter.addItem(0, new InfantRecordAdapter.MyItem(format.format(new Date(Integer.parseInt(key, 10) * 1000L)),
                    AppUnit.getWeightTextWithUnit(1, dataMap.get(key))));
        }
    }

    /**
     * 将text1, 和text2的位置进行互换
     */
    private void swapViewPlaces()
    {
        // getLeft ignores translationX, so these offsets come from layout positions and are the
        // same before and after a swap. Example: text1 left 100 and text2 left 400 give deltaXto1
        // 300 and deltaXto2 -300.
        int deltaXto1 = text2.getLeft() - text1.getLeft();
        int deltaXto2 = text1.getLeft() - text2.getLeft();

        // Not swapped, text1 animates from 0 to 300 and text2 from 0 to -300, trading places.
        // Swapped, they go from 300 and -300 back to 0, returning home.
        int[] xO1toN2 = mSwapped ? new int[]{deltaXto1, 0, deltaXto2, 0} : new int[]{0, deltaXto1, 0, deltaXto2};

        ObjectAnimator txt1MoveAnimX = ObjectAnimator.ofFloat(text1, "translationX", new float[]{xO1toN2[0], xO1toN2[1]});
        // Alpha dips to 0.2 and back to 1 during the move.
        ObjectAnimator txt1MoveAnimA = ObjectAnimator.ofFloat(text1, "alpha", new float[]{1f, 0.2f, 1f});


        ObjectAnimator txt2MoveAnimX = ObjectAnimator.ofFloat(text2, "translationX", new float[]{xO1toN2[2], xO1toN2[3]});
        ObjectAnimator txt2MoveAnimA = ObjectAnimator.ofFloat(text2, "alpha", new float[]{1f, 0.2f, 1f});

        AnimatorSet rtn = new AnimatorSet();
        // All four animations run together for 600 ms at constant speed.
        rtn.play(txt1MoveAnimX).with(txt1MoveAnimA).with(txt2MoveAnimX).with(txt2MoveAnimA);
        rtn.setDuration(600);
        rtn.setInterpolator(new LinearInterpolator());
        rtn.start();
    }

    private String debugTest()
    {
        // Builds sample cache JSON in the same key and value shape that saveInfantDataCache
        // stores.
        HashMap<String, Float> test = new HashMap<>();
        test.put("1505187626", 6.1f);
        test.put("1505152323", 5.8f);
        test.put("1505123232", 5.4f);
        test.put("1505089252", 4.9f);
        return new Gson().toJson(test);
    }


    /**
     * Swipe-to-remove list of saved records; rows show MyItem pairs of preformatted time and
     * weight text.
     */
    private static class InfantRecordAdapter extends RecyclerItemSwipeAdapter<InfantRecordAdapter.MyViewHolder, InfantRecordAdapter.MyItem>
    {

        public InfantRecordAdapter(Context context)
        {
            super(context);
        }

        @Override
        public MyViewHolder onCreateViewHolderRoot(View root)
        {
            // The row layout is inflated without a parent and passed with root to the base holder.
            View view = mInflater.inflate(R.layout.item_infant, null);
            return new MyViewHolder(root, view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position)
        {
            super.onBindViewHolder(holder, position);
            // Reads the row's item from the base adapter's value list after the base binding runs.
            MyItem item = mValues.get(position);
            holder.time.setText(item.time);
            holder.weight.setText(item.weight);
        }

        public class MyViewHolder extends RecyclerItemSwipeAdapter.SimpleViewHolder
        {
            TextView time;
            TextView weight;

            public MyViewHolder(View root, View view)
            {
                super(root, view);
                time = view.findViewById(R.id.time);
                weight = view.findViewById(R.id.weight);
            }
        }

        /**
         * Holds display strings only; the numeric key and weight stay in dataMap.
         */
        public static class MyItem implements RecyclerItem
        {
            String time;
            String weight;

            public MyItem(String time, String weight)
            {
                this.time = time;
                this.weight = weight;
            }
        }
    }
}
