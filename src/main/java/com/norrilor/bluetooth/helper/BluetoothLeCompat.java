/*
 * Runs BLE scans once or as a repeating cycle, reporting found devices to the LeScanCallbackCompat
 * and real starts and stops to an optional OnLeScanChangedListener. A single Runnable, mPeriod,
 * toggles the adapter. If a scan is active, it stops the scan and, in a cycle, posts itself again
 * after the pause. Otherwise it starts a scan and posts itself again after the scan period. On
 * Android 6 and later a start is refused with onScanFailed when location permission is missing or
 * location is off.
 */
package com.norrilor.bluetooth.helper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * BLE scanner on BluetoothAdapter.startLeScan: results go straight to the LeScanCallbackCompat.
 */
public class BluetoothLeCompat {
    /** onScanFailed: no location permission. */
    private static final int SCAN_FAILED_NO_LOCATION_PERMISSION = 5;
    /** onScanFailed: location is off. */
    private static final int SCAN_FAILED_LOCATION_OFF = 6;

    /**
     * Adds a failure report to the platform callback; in this class errorCode is one of the two
     * constants above.
     */
    public interface LeScanCallbackCompat extends BluetoothAdapter.LeScanCallback {
        void onScanFailed(int errorCode);
    }

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private final LeScanCallbackCompat mCallback;
    /**
     * Tied to the main looper, so the timed steps of a cycle run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLeScanChangedListener mListener;
    private Runnable mPeriod;
    /** A single scan or a cycle of scans is running (also between two scans of a cycle). */
    private boolean mScanning;
    /** The adapter is scanning now. */
    private boolean mLeScanning;

    /**
     * The third argument is "" at every caller and is not used.
     */
    public BluetoothLeCompat(Context context, LeScanCallbackCompat callback, String name) {
        mContext = context;
        mCallback = callback;
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setOnLeScanChangedListener(OnLeScanChangedListener listener) {
        mListener = listener;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; the answer comes to activity's onActivityResult.
     */
    public void setBluetoothEnabled(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    /**
     * Scans for period ms, then stops.
     */
    public void scanLeDeviceOnce(long period) {
        // A negative pause marks a single scan: the Runnable ends after it stops the adapter.
        scan(period, -1);
    }

    /**
     * Scans for scanPeriod ms, pauses betweenPeriod ms, and so on until stopScan.
     */
    public void scanDeviceRegular(long scanPeriod, long betweenPeriod) {
        scan(scanPeriod, betweenPeriod);
    }

    public boolean isScanning() {
        return mScanning;
    }

    public void stopScan() {
        mHandler.removeCallbacks(mPeriod);
        mScanning = false;
        stopLeScan();
    }

    private void scan(final long scanPeriod, final long betweenPeriod) {
        // Any running scan or cycle is ended first, so a second call never leaves two Runnables
        // posted.
        stopScan();
        mScanning = true;
        mPeriod = new Runnable() {
            @Override
            public void run() {
                if (mLeScanning) {
                    // Example: scanDeviceRegular(10000, 5000) stops after 10 s and posts the next
                    // start 5 s later; scanLeDeviceOnce passes -1, so mScanning becomes false and
                    // nothing is posted.
                    mScanning = betweenPeriod >= 0;
                    stopLeScan();
                    if (mScanning) {
                        mHandler.postDelayed(this, betweenPeriod);
                    }
                } else if (startLeScan()) {
                    mHandler.postDelayed(this, scanPeriod);
                } else {
                    // A refused or failed start ends the cycle, and no retry is scheduled.
                    mScanning = false;
                }
            }
        };
        mPeriod.run();
    }

    private boolean startLeScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either fine or coarse location is enough; the check fails only when both are denied.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mCallback.onScanFailed(SCAN_FAILED_NO_LOCATION_PERMISSION);
                return false;
            }
            if (!LocationManagerCompat.isLocationEnabled((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))) {
                mCallback.onScanFailed(SCAN_FAILED_LOCATION_OFF);
                return false;
            }
        }
        mLeScanning = mAdapter.startLeScan(mCallback);
        if (mLeScanning && mListener != null) {
            mListener.onScanStart();
        }
        return mLeScanning;
    }

    private void stopLeScan() {
        // The guard makes onScanStop follow only a real start, and makes a repeated stop do
        // nothing.
        if (mLeScanning) {
            mLeScanning = false;
            mAdapter.stopLeScan(mCallback);
            if (mListener != null) {
                mListener.onScanStop();
            }
        }
    }
}
