/*
 * Fragment that walks the user through the Bluetooth and location prerequisites and then runs a
 * timed Bluetooth LE scan for a scale of the category given in its arguments. init reads the
 * account and category, looks up the adapter and, on Android M and later, checks the location
 * permission, showing explanation dialogs as needed. Each onResume re-checks the adapter and
 * location state and picks a layout, starting a scan after a short delay when everything is ready.
 * Scan results go through the synchronized callback, which opens DeviceInfoFragment for the first
 * matching device not yet stored for the account. If no match arrives, the timeout runnable shows
 * the not-found layout. The Handler posts, mScanning, mLock and mLayout are shared by these paths,
 * and onPause cancels all pending posts and stops the scan.
 */
package com.calnovex.pelbenix.fitbrick.ui.common.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrilor.lib.utils.ButtonUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.DeviceActivity;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class DeviceRecognitionFragment extends BaseFragment<DeviceActivity> implements View.OnClickListener {

    // Bluetooth request code.
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    // Location request code.
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    private static final int REQUEST_CODE_SETTING = 300;

    /* Scan Bluetooth */

    // scan periods.
    private static final long SCAN_PERIOD_TIMEOUT = 10000;
    // Is Scanning.
    private boolean mScanning = false;

    // Handler.
    private Handler mHandler = new Handler();

    /* ------ Location ------ */

    private static String[] Permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made when the
     * permission explanation dialog is dismissed.
     */
    private static final int PERMISSION_REQUEST_CODE = 17;

    /* ------ Bluetooth ------ */

    // Bluetooth Adapter.
    private BluetoothAdapter mBluetoothAdapter;

    /* ------ View ------ */

    // Enable Bluetooth Layout.
    private LinearLayout bluetoothLayout;
    // Scanning Bluetooth Layout.
    private LinearLayout scanDeviceLayout;
    // can't find Device.
    private LinearLayout notFoundLayout;
    // now visibility layout.
    private LinearLayout mLayout;

    /**
     * Instruction text, chosen from the category in refreshPlsTv.
     */
    private TextView mPlsStepTv;

    /**
     * Appears 400 ms after the scanning layout is shown and hides as soon as the not-found layout
     * appears.
     */
    private ProgressBar mProgressBar;

    /**
     * Built once and reused, so repeated location checks re-show one dialog instead of stacking
     * new ones; permissionsDialog is rebuilt on every call.
     */
    private Dialog locationDialog;
    private Dialog permissionsDialog;

    /**
     * Account read from the "LastAccount" preference, falling back to the guest id. It is passed
     * to the scan-record parser and to the database check that skips devices already saved for
     * this account.
     */
    private int mAccountId;

    /**
     * Argument key holding the scale category that scan results must match.
     */
    private static final String ArgsType = "ArgsType";

    /**
     * type is stored under ArgsType and later compared with DeviceData.getCategory(); refreshPlsTv
     * treats a missing value as 1.
     */
    public static DeviceRecognitionFragment newInstance(int type) {
        DeviceRecognitionFragment fragment = new DeviceRecognitionFragment();
        Bundle args = new Bundle();
        args.putInt(ArgsType, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_recognition;
    }

    @Override
    protected void findViews(View view) {
        bluetoothLayout = view.findViewById(R.id.content_enable_bluetooth);
        scanDeviceLayout = view.findViewById(R.id.content_scan_bluetooth);
        notFoundLayout = view.findViewById(R.id.content_not_found);

        mPlsStepTv = view.findViewById(R.id.pls_step);

        mProgressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    protected void initToolbar(View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar title is cleared so that only the text of bar_title is shown.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        TextView title = view.findViewById(R.id.bar_title);
        title.setText(R.string.recognize_device);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        Button openBluetooth = view.findViewById(R.id.open_bluetooth);
        openBluetooth.setOnClickListener(this);
        // Each button gets its own drawable instance from getButtonBack, so the two backgrounds do
        // not share state.
        openBluetooth.setBackground(getButtonBack());
        Button scanAgain = view.findViewById(R.id.scan_again);
        scanAgain.setOnClickListener(this);
        scanAgain.setBackground(getButtonBack());
        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);
        // When Bluetooth LE is missing, this finishes the activity, but init still runs to the
        // end.
        initBluetoothAdapter();

        // Also sets mCategory, which the scan callback compares against, so it must run before any
        // scan starts.
        refreshPlsTv();

        // Cleared so this instance accepts the first matching device it finds.
        mLock = false;

        // Runtime permissions exist only from M onward; on older versions isPermissionGranted
        // keeps its default of true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

        // Starts with every layout hidden; onResume then decides which one to reveal.
        refreshLayoutVisibility(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the location settings screen opened by the
        // dialog picks up the new state.
        checkLocation();

        // Without an adapter the activity is already finishing; only the Bluetooth-off layout shows.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            refreshLayoutVisibility(1);
        } else {
            // For example, with Bluetooth on, permission granted and GPS enabled, the scanning
            // layout shows at once and the scan starts 1200 ms later, unless onPause removes the
            // post first.
            if (isLocationEnable && isPermissionGranted) {
                refreshLayoutVisibility(2);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanDevice(true);
                    }
                }, 1200);
            } else {
                // Permission or location is still missing, so every layout stays hidden until a
                // later resume finds both satisfied.
                refreshLayoutVisibility(0);
            }
        }
    }

    @Override
    public void onPause() {
        // Removes every pending post in one call: the delayed scan start, the progress-bar reveal
        // and the scan timeout.
        mHandler.removeCallbacksAndMessages(null);
        scanDevice(false);
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Back always leads to DeviceChoiceFragment, passing the "AppGuide" preference (default
        // true). Returning true consumes the event.
        mActivity.replaceNewFragment(DeviceChoiceFragment.newInstance(
                mAppSharedPref.getBoolean("AppGuide", true)), "DeviceChoiceFragment");
        return true;
    }

    @Override
    public void onClick(View view) {
        // When isFastDoubleClick reports true for this view id, the click is dropped.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.open_bluetooth:
                // The result of the enable request is not handled here; the next onResume reads
                // the adapter state again.
                startBluetooth();
                break;
            case R.id.scan_again:
                // Unlike onResume, the scan starts here with no 1200 ms delay. scanDevice ignores
                // the call if a scan is already running.
                refreshLayoutVisibility(2);
                scanDevice(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only one permission is requested, so the first result decides. An interrupted
                // request has no result and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = true;
                    // Location is checked only after the grant, because the location dialog is
                    // useless while the permission is missing.
                    checkLocation();
                    if (!isLocationEnable) {
                        dialogLocation();
                    }
                } else {
                    // On denial only a toast is shown. isPermissionGranted stays false, so
                    // onResume keeps all layouts hidden.
                    Toast.makeText(getContext(), R.string.limited_access_coarse_location, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void checkPermissions() {
        // Permissions holds a single entry, so index 0 is the only permission checked.
        isPermissionGranted = getActivity().checkSelfPermission(Permissions[0]) == PackageManager.PERMISSION_GRANTED;

        if (!isPermissionGranted) {
            dialogPermissions();
        } else {
            checkLocation();
            if (!isLocationEnable) {
                dialogLocation();
            }
        }
    }

    /**
     * Defaults to true so that devices below M, which never run checkPermissions, count as
     * granted.
     */
    private boolean isPermissionGranted = true;

    private void checkLocation() {
        // Below M, location is treated as enabled without asking LocationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isLocationEnable = isLocationEnable();
        } else {
            isLocationEnable = true;
        }
    }

    /**
     * Index 1 shows the Bluetooth layout, 2 the scanning layout, 3 the not-found layout, and any
     * other value hides all three. mLayout records the layout last shown so the next switch can
     * fade it out. For example, after 2 and then the timeout's 3, notFoundLayout fades from alpha
     * 0 to 1 while scanDeviceLayout fades from 1 to 0. The replaced layout is hidden only through
     * its alpha; its visibility is not changed.
     */
    private void refreshLayoutVisibility(int index) {
        switch (index) {
            case 1: // show enable bluetooth layout.
                bluetoothLayout.setVisibility(View.VISIBLE);
                // Passing null means the previous layout is not faded out in this case.
                animatorTogether(bluetoothLayout, null);

                mLayout = bluetoothLayout;
                break;
            case 2: // show scanning layout.
                scanDeviceLayout.setVisibility(View.VISIBLE);
                animatorTogether(scanDeviceLayout, mLayout);

                mLayout = scanDeviceLayout;
                refreshProgressBar(true);
                break;
            case 3: // show device not found layout.
                notFoundLayout.setVisibility(View.VISIBLE);
                animatorTogether(notFoundLayout, mLayout);

                mLayout = notFoundLayout;
                refreshProgressBar(false);
                break;
            // hide all layout.
            default:
                bluetoothLayout.setVisibility(View.INVISIBLE);
                scanDeviceLayout.setVisibility(View.INVISIBLE);
                notFoundLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void refreshPlsTv() {
        // Category: 0 = baby scale, 1 = fat scale.
        mCategory = getArguments().getInt(ArgsType, 1);
        switch (mCategory) {
            case Config.TypeScaleBaby:
                mPlsStepTv.setText(R.string.pls_step_on_scale_baby);
                break;
            case Config.TypeScaleFat:
                mPlsStepTv.setText(R.string.pls_step_on_scale_fat);
                break;
        }
    }

    /**
     * 刷新ProgressBar状态
     *
     * @param show 是否显示
     */
    private void refreshProgressBar(boolean show) {
        if (show) {
            // The reveal is posted to mHandler, so onPause's removeCallbacksAndMessages cancels it
            // if the fragment pauses within 400 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 动画
     *
     * @param showView show View
     * @param hideView hide View
     */
    private void animatorTogether(final View showView, View hideView) {
        // When the fragment is not visible, alpha is left untouched, but callers still update
        // mLayout.
        if (!isVisible()) {
            return;
        }
        // Showing the same layout again, for example on a second resume while scanning, only fades
        // it in instead of fading it in and out at the same time.
        if (showView == hideView) {
            hideView = null;
        }
        if (hideView == null) {
            ObjectAnimator showEdit = ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f);
            // Duration comes from the platform's config_longAnimTime resource.
            showEdit.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            showEdit.setInterpolator(new AccelerateDecelerateInterpolator());
            showEdit.start();
        } else {
            ObjectAnimator showEdit = ObjectAnimator.ofFloat(showView, "alpha", 0, 1f);
            ObjectAnimator hideEdit = ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            // with() runs both animators at the same time, so the two layouts cross-fade.
            animatorSet.play(showEdit).with(hideEdit);
            animatorSet.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
        }
    }

    // Bluetooth

    private void initBluetoothAdapter() {
        // Without the Bluetooth LE feature the activity is finished, but execution continues to
        // the adapter lookup.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getContext(), R.string.bluetooth_not_supportss, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // When null, mBluetoothAdapter stays null; onResume checks for this before using it.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.bluetooth_not_supportss, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Enable Bluetooth.
     */
    public void startBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Shows the system prompt to turn Bluetooth on; onResume re-evaluates the state after it
        // closes.
        startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    private boolean isLocationEnable = true;

    /**
     * Location counts as enabled when either the network provider or the GPS provider is on.
     */
    private boolean isLocationEnable() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return networkProvider || gpsProvider;
    }

    private void setLocationService() {
        Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result is not handled here; checkLocation in onResume reads the new state.
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void dialogLocation() {

        if (locationDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.location_service_disable);
            builder.setMessage(R.string.excuse_enable_location);
            builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setLocationService();
                }
            });
            // The dialog cannot be cancelled, so its only exit is the button that opens location
            // settings.
            builder.setCancelable(false);
            locationDialog = builder.create();
        }
        // Avoids calling show() again on a dialog that is already on screen.
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    private void dialogPermissions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.request_location_permission);
        builder.setMessage(R.string.request_location_permission_message);
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionsDialog.dismiss();
            }
        });
        // The permission request is made on dismissal, so it follows the explanation whether the
        // user taps the button or cancels.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestPermissions(Permissions, PERMISSION_REQUEST_CODE);
            }
        });
        permissionsDialog = builder.create();
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Runs SCAN_PERIOD_TIMEOUT (10000 ms) after a scan starts: it stops the scan and switches to
     * the not-found layout.
     */
    private Runnable stopScanRun = new Runnable() {
        @Override
        public void run() {
            scanDevice(false);
            refreshLayoutVisibility(3);
        }
    };

    /**
     * Scan Bluetooth device.
     *
     * @param enable enable or disable.
     */
    private void scanDevice(boolean enable) {
        // mScanning prevents a second start from registering the callback twice and posting a
        // second timeout.
        if (enable) {
            if (!mScanning) {
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                mHandler.postDelayed(stopScanRun, SCAN_PERIOD_TIMEOUT);
            }
        } else {
            if (mScanning) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                // Removing the timeout on stop keeps an old timeout from showing the not-found
                // layout during a later scan.
                mHandler.removeCallbacks(stopScanRun);
            }
        }
    }

    /**
     * Guards the scan callback body so that only one result at a time can pass the mLock check and
     * act on a match.
     */
    private final Object mObject = new Object();
    private int mCategory;
    /**
     * Set on the first accepted device, so later callbacks return before parsing anything.
     */
    private boolean mLock;

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                    synchronized (mObject) {

                        if (mLock)
                            return;
                        // now Scanning data.
                        DeviceData data = AppAgreementCompat.getDeviceFromLeScan(bluetoothDevice, scanRecord, mAccountId);
                        // Logs every parsed result, including null for records the parser does not
                        // recognise.
                        Log.d("TAG", "onLeScan: " + (data != null ? data.toString() : "null"));

                        // A result is accepted only when it parsed, matches the requested
                        // category, is not already saved for mAccountId, and the fragment is
                        // visible.
                        if (data != null
                                && data.getCategory() == mCategory
                                && !mActivity.getDatabaseManager()
                                .isDeviceExist(mAccountId, data.getAddress())
                                && isVisible()) {
                            // The lock is set before stopping the scan, so callbacks already
                            // queued are ignored.
                            mLock = true;
                            scanDevice(false);
                            mActivity.replaceNewFragment(
                                    DeviceInfoFragment.newInstance(data, true, false), "DeviceInfoFragment");
                        }
                    }
                }
            };

    /**
     * Builds a rounded button background in the primary color, with a corner radius of 100 dp
     * converted by dp2px.
     */
    private Drawable getButtonBack() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(getColorPrimary());
        background.setCornerRadius(dp2px(100));
        return background;
    }
}
