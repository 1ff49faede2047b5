/*
 * Decides which screen the app opens on. After the Bluetooth and location permission check, it
 * posts itself as a Runnable to a Handler, delayed 2 s while the guide flag is set and immediately
 * otherwise. run() uses the last account, device address and scale type from the shared
 * preferences and the database, and puts the chosen device or user into AppManager. It then starts
 * the device chooser, the profile setup or the scale screen, finishing the splash each time.
 * onPause cancels the pending run and onResume reposts it.
 */
package com.calnovex.pelbenix.fitbrick;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.ui.common.DeviceActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.ScaleActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.UserActivity;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class SplashActivity extends AppCompatActivity implements Runnable {
	/**
	 * Created on the main thread during activity construction, so it runs on the main looper; it
	 * only ever carries this activity as its Runnable.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Read from "AppGuide", defaulting to true. It selects the 2000 ms delay, and in run() it
	 * sends a launch with no saved device address to the device chooser.
	 */
	private boolean isGuide;
	/**
	 * Set once navigation is posted, so onResume can post it again after onPause removed it.
	 */
	private boolean isNavigating;
	private SharedPreferences mAppSharedPref;
	/**
	 * 当前账户
	 */
	private int mAccountId;
	private DatabaseManager mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mAppSharedPref = getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
		mDb = DatabaseManager.getInstance(getApplicationContext());
		// "LastAccount" defaults to the guest account id; every device and user lookup below is
		// scoped to this account.
		mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);
		isGuide = mAppSharedPref.getBoolean("AppGuide", true);
		// Below API level S the four permission states are not checked at all. From S on, each
		// must be anything other than denied. If one is denied, all four are requested together
		// with request code 2, and navigation waits for onRequestPermissionsResult.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) ||
				Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			// Set before posting because onResume runs right after onCreate and must know to
			// repost with the same delay.
			isNavigating = true;
			if (isGuide) {
				mHandler.postDelayed(this, 2000);
			} else {
				mHandler.post(this);
			}
		} else {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This checks the actual permission state rather than grantResults. If any permission is
		// still denied, it asks again with the same request code while the system may still show
		// the dialog; once every denial is final, the splash closes instead of asking in a loop.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) ||
				Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			isNavigating = true;
			if (isGuide) {
				mHandler.postDelayed(this, 2000);
			} else {
				mHandler.post(this);
			}
		} else {
			// Becomes true if the system would show a rationale for any permission in the returned
			// request.
			boolean askAgain = false;
			for (String permission : permissions) {
				askAgain = askAgain || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			}
			if (!askAgain) {
				finish();
				return;
			}
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate removes the post made there and reposts it, so the
		// delay counts from resume. While permissions are still pending, isNavigating is false and
		// nothing is posted.
		if (isNavigating) {
			mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, isGuide ? 2000 : 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending run stops navigation after the splash leaves the foreground.
		// onResume posts it again.
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		String lastAddress = mAppSharedPref.getString("LastDeviceAddress", "");
		// With the guide flag off, an empty address still goes to the database lookup below.
		if (isGuide && lastAddress.isEmpty()) {
			startDeviceManager();
		} else {
			DeviceData device = mDb.queryDeviceByAddress(mAccountId, lastAddress);
			int lastScale;
			// A found device overwrites "LastAppScale" with its category, so a later launch with
			// no matching device reuses that type; otherwise the stored value is used, defaulting
			// to 1.
			if (device != null) {
				AppManager.getInstance().setDevice(device);
				lastScale = device.getCategory();
				mAppSharedPref.edit().putInt("LastAppScale", lastScale).apply();
			} else {
				lastScale = mAppSharedPref.getInt("LastAppScale", 1);
			}
			// 0: baby scale, 1: body fat scale
			switch (lastScale) {
				// Other values, such as a luggage or kitchen scale, open the device chooser.
				case Config.TypeScaleBaby:
					startBaby();
					break;
				case Config.TypeScaleFat:
					startFat();
					break;
				default:
					startDeviceManager();
					break;
			}
		}
	}

	private void startDeviceManager() {
		// The extra names the fragment DeviceActivity should show; finish() keeps Back from
		// returning to the splash.
		Intent intent = new Intent(this, DeviceActivity.class);
		intent.putExtra("ExtraDevice", "DeviceChoiceFragment");
		startActivity(intent);
		finish();
	}

	private void startFat() {
		String prefix = "Fat";
		// The key becomes "FatLastUser", defaulting to -1. If no user with that id exists for this
		// account, profile setup opens; otherwise the user goes into AppManager before the scale
		// screen starts.
		int lastUser = mAppSharedPref.getInt(prefix + "LastUser", -1);
		FatUserData fatUser = mDb.queryFatUser(mAccountId, lastUser);
		if (fatUser == null) {
			startPersonalSet();
		} else {
			AppManager.getInstance().setFatUser(fatUser);
			startScale();
		}
	}

	private void startBaby() {
		String prefix = "Baby";
		// Same flow as startFat, using the "BabyLastUser" key and the baby user table.
		int lastUser = mAppSharedPref.getInt(prefix + "LastUser", -1);
		BabyUserData babyUser = mDb.queryBabyUser(mAccountId, lastUser);
		if (babyUser == null) {
			startPersonalSet();
		} else {
			AppManager.getInstance().setBabyUser(babyUser);
			startScale();
		}
	}

	private void startPersonalSet() {
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra("ExtraPersonal", true);
		intent.putExtra("ExtraPersonalFirst", true);
		startActivity(intent);
		finish();
	}

	private void startScale() {
		Intent intent = new Intent(this, ScaleActivity.class);
		// CLEAR_TOP reuses an existing ScaleActivity in the task, closing the activities above it
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
