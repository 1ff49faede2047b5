/*
 * Runs a sync screen for the stored device. On resume it either asks the user to turn Bluetooth on
 * or runs a ten-second one-shot LE scan for the device's address, connects on a match, and shows a
 * not-found layout if the scan stops without one. A GATT receiver callback reports connection
 * progress in a status text and reconnects after a disconnect. Once services are discovered, it
 * hands over to subclasses, which prepare characteristics, send commands and parse incoming data,
 * then call overSync. The receiver is registered in onResume and unregistered in onPause, after
 * subclass characteristics are released.
 */
package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrilor.bluetooth.helper.BluetoothLeCompat;
import com.norrilor.bluetooth.helper.BluetoothLeHelper;
import com.norrilor.bluetooth.helper.OnLeScanChangedListener;
import com.norrilor.bluetooth.manager.BluetoothLeBin;
import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.norrilor.bluetooth.receiver.BlueLeReceiverCallback;
import com.norrilor.bluetooth.receiver.SimpleReceiverCallback;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.ui.common.SyncActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;
import com.calnovex.pelbenix.fitbrick.utils.bluetooth.BluetoothScanPrerequisite;

import java.util.UUID;

public abstract class BaseSyncFragment extends BaseFragment<SyncActivity> {
    private LinearLayout bluetoothLayout, syncLayout, notFoundLayout;
    private TextView refreshTv;

    private ProgressBar progressBar;
    private BluetoothLeCompat mBluetoothLeCompat;
    /**
     * Set once a scan result matched the device; onScanStop reads it to decide on the not-found
     * layout, and every new scan resets it first.
     */
    private boolean haveFound = false;
    private final Object scanLock = new Object();
    protected BluetoothLeBin mBluetooth;
    /**
     * Loaded from AppManager in init; while it is null no scan result can match.
     */
    protected DeviceData mDevice;
    /**
     * 扫描callback
     */
    private BluetoothLeCompat.LeScanCallbackCompat mLeScanCallbackCompat =
            new BluetoothLeCompat.LeScanCallbackCompat() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results may arrive on several threads, so matching, stopping and
                    // connecting run under one lock. The flag is set before stopScan: if stopping
                    // reports onScanStop, the not-found layout then stays hidden, and results that
                    // arrive late connect no second time.
                    synchronized (scanLock) {
                        String mac = device.getAddress();
                        if (!haveFound&&mDevice!=null&&mDevice.getAddress().equals(mac)) {
                            haveFound = true;
                            mBluetoothLeCompat.stopScan();
                            mBluetooth.connectImmediately(mac);
                            refreshTv(getString(R.string.sync_connecting));
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // Scan failures are delegated to handleScanFailed18, which subclasses may
                    // override.
                    handleScanFailed18(errorCode);
                }
            };
    private OnLeScanChangedListener leScanChangedListener = new OnLeScanChangedListener() {

        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanStop() {
            // A scan that stopped without a match leaves the user on the not-found layout with its
            // scan-again button.
            if (!haveFound) {
                visibleLayout(2);
            }
        }
    };
    protected SecurityRunnable mSecurity;
    protected Handler mHandler = new Handler();
    /**
     * 同步开始标志
     */
    private boolean isSynchronizing = false;
    private BlueLeReceiverCallback callback = new SimpleReceiverCallback() {

        @Override
        public void onConnected() {
            refreshTv(getString(R.string.sync_connected));
        }

        @Override
        public void onDisconnected() {
            // Each disconnect triggers an immediate reconnect, so the connection is retried for as
            // long as the receiver stays registered.
            refreshTv(getString(R.string.sync_wait_reconnect));
            mBluetooth.reconnect();
        }

        @Override
        public void onDiscoverService(boolean b) {
            // The boolean from service discovery is ignored. Characteristics are prepared before
            // branchSendCommand runs, so subclass commands have their write target ready.
            prepareGattServiceCharacteristic(true);
            refreshTv(getString(R.string.sync_ing));
            isSynchronizing = true;
            branchSendCommand();
        }

        @Override
        public void dataChanged(UUID uuid, byte[] bytes) {
            // The base handling runs first, then the subclass parses the bytes for the given
            // characteristic UUID.
            super.dataChanged(uuid, bytes);
            branchDataChanged(uuid, bytes);
        }
    };
    /**
     * Not assigned in this class; subclasses set it, typically in
     * prepareGattServiceCharacteristic.
     */
    protected BluetoothGattCharacteristic mWriteCharacteristic;

    protected abstract void branchDataChanged(UUID uuid, byte[] bytes);
    protected abstract void branchSendCommand();
    protected abstract void prepareGattServiceCharacteristic(boolean prepare);

    /**
     * Writes one fixed command to a characteristic and reposts itself every 400 ms on mHandler. It
     * therefore repeats until it is removed with mHandler.removeCallbacks, because nothing in run
     * stops it.
     */
    protected class SecurityRunnable implements Runnable {
        public static final long delay = 400;
        private BluetoothGattCharacteristic characteristic;
        private byte[] command;

        public SecurityRunnable(BluetoothGattCharacteristic characteristic, byte[] command) {
            this.characteristic = characteristic;
            this.command = command;
        }

        @Override
        public void run() {
            mBluetooth.writeCharacteristic(characteristic, command);
            mHandler.postDelayed(this, delay);
        }
    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_sync;
    }

    @Override
    protected void findViews(View view) {
        bluetoothLayout = view.findViewById(R.id.content_bluetooth);
        syncLayout = view.findViewById(R.id.content_sync);
        notFoundLayout = view.findViewById(R.id.content_not_found);
        refreshTv = view.findViewById(R.id.refreshTv);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    protected void initToolbar(View view) {
        Toolbar toolbar=view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        TextView text=view.findViewById(R.id.bar_title);
        text.setText(R.string.sync_title);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        mBluetooth = BluetoothLeManager.getBluetooth();
        mBluetoothLeCompat = new BluetoothLeCompat(getActivity(), mLeScanCallbackCompat, "");
        mBluetoothLeCompat.setOnLeScanChangedListener(leScanChangedListener);
        mDevice = AppManager.getInstance().getDevice();
        //open
        Button openBluetooth = view.findViewById(R.id.open_bluetooth);
        openBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mBluetoothLeCompat.isBluetoothEnabled()) {
                    // Request code 10 is the one onActivityResult checks to start scanning once
                    // Bluetooth has been enabled.
                    mBluetoothLeCompat.setBluetoothEnabled(getActivity(), 10);
                }
            }
        });
        //again
        Button scanAgain = view.findViewById(R.id.scan_again);
        scanAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be cleared before scanning again, or the callback would ignore the
                // device and the stop would not show the not-found layout.
                haveFound = false;
                visibleLayout(1);
                // 10000L is the scan length in milliseconds, ten seconds.
                mBluetoothLeCompat.scanLeDeviceOnce(10000L);
            }
        });
        openBluetooth.setBackground(getButtonBack());
        scanAgain.setBackground(getButtonBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bluetooth on means scan and show the progress layout; Bluetooth off means show the
        // layout with the open-Bluetooth button.
        if (mBluetoothLeCompat.isBluetoothEnabled()) {
            haveFound = false;
            visibleLayout(1);
            mBluetoothLeCompat.scanLeDeviceOnce(10000L);
        } else {
            visibleLayout(0);
        }
        // Registered on each resume and paired with the unregister in onPause.
        BluetoothLeHelper.registerGattReceiver(getContext(), callback);
    }

    @Override
    public void onPause() {
        // Subclass characteristics are released before the receiver stops delivering callbacks.
        prepareGattServiceCharacteristic(false);
        BluetoothLeHelper.unregisterGattReceiver(getContext());
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 10, the enable-Bluetooth request, starts a scan.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            mBluetoothLeCompat.scanLeDeviceOnce(10000L);
        }
    }

    /**
     * 0 means Bluetooth off, 1 means scan or sync progress, 2 means device not found; each shows
     * one layout and hides the other two. Any other code changes nothing.
     */
    private void visibleLayout(int layoutCode) {
        switch (layoutCode) {
            //蓝牙未打开
            case 0:
                bluetoothLayout.setVisibility(View.VISIBLE);
                syncLayout.setVisibility(View.INVISIBLE);
                notFoundLayout.setVisibility(View.INVISIBLE);
                break;
            //同步进度
            case 1:
                bluetoothLayout.setVisibility(View.INVISIBLE);
                syncLayout.setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.INVISIBLE);
                break;
            //未找到设备
            case 2:
                bluetoothLayout.setVisibility(View.INVISIBLE);
                syncLayout.setVisibility(View.INVISIBLE);
                notFoundLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 更改后台刷新进度文字
     */
    protected void refreshTv(final String newInfo) {
        // Scan and GATT callbacks can arrive off the main thread, so the update is posted to the
        // UI thread. The text is parsed as HTML, so markup in the string resources is rendered.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshTv.setText(AppUtils.fromHtml(newInfo));
            }
        });
    }
    private Drawable getButtonBack() {
        // Pill-shaped background in the primary color; a 100 dp corner radius rounds the ends of
        // any button shorter than 200 dp into half circles.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getColorPrimary());
        gradientDrawable.setCornerRadius(dp2px(100));
        return gradientDrawable;
    }

    /**
     * 处理扫描失败
     */
    protected void handleScanFailed18(int errorCode) {
        // Only error codes 5 and 6 start the scan-prerequisite helper; other codes are ignored.
        if (errorCode == 5 || errorCode == 6) {
            BluetoothScanPrerequisite.achieveBluetoothScanPrerequisite(this, null);
        }
    }

    /**
     * 同步完毕
     */
    protected void overSync() {
        refreshTv(getString(R.string.sync_success));
        isSynchronizing = false;
        // 1500 + 100 gives a 1600 ms pause, so the success text stays visible before the activity
        // closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen already.
                if (getActivity() != null) getActivity().finish();
            }
        }, 1500 + 100);//延迟1.6秒
    }
}
