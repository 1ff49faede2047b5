/*
 * Shared base for scale measuring screens. It finds the views of the measuring layout, scans for
 * or reuses a Bluetooth LE link, and switches among four panels: preparing, measuring, cannot
 * connect and disconnected. Subclasses choose the device to connect in findDeviceByLeScan,
 * subscribe in branchDiscoverService and decode readings in branchDataChanged. onResume registers
 * the GATT receiver and starts either the command path or a timed scan; onPause undoes both and
 * cancels the repeated security write. Delayed work goes through one handler, so the timeout and
 * security runnables can be removed by reference.
 */
package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.bluetooth.helper.BluetoothLeHelper;
import com.norrilor.bluetooth.manager.BluetoothLeBin;
import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.norrilor.bluetooth.receiver.BlueLeReceiverCallback;
import com.norrilor.bluetooth.receiver.GattBroadcastReceiver;
import com.norrilor.bluetooth.receiver.SimpleReceiverCallback;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.UserData;
import com.calnovex.pelbenix.fitbrick.ui.common.MeasureActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.Command;
import com.calnovex.pelbenix.fitbrick.view.WeightMeasureView;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * 测量Fragment, 抽取共同代码
 * 
 */
public abstract class BaseMeasureFragment<T extends UserData> extends BaseFragment<MeasureActivity>
{
	// LinearLayout: 测量准备
	// RelativeLayout: 测量
	// RelativeLayout: 无法连接 / 连接断开
	protected LinearLayout mLayoutMeasurePrepare;
	protected RelativeLayout mLayoutMeasure;
	protected RelativeLayout mLayoutCannotConn;
	protected RelativeLayout mLayoutDisconnect;

	// 测量准备-text
	// 测量准备-text-tip
	// 测量准备-图片
	protected TextView mTextPrepare;
	protected TextView mTextPrepareTip;
	protected ImageView mImagePrepare;

	// 测量: 圆圈 - 重量和单位 - 测量提示文本
	protected WeightMeasureView mWeightMeasure;
	protected TextView mWeightValue, mWeightUnit, mWeightText;

	// 无法连接: 再试一次(按钮) - 无法蓝牙连接提示信息 - 到设备 - 无法连接的原因
	protected Button mTryAgain;
	protected TextView mTextCannotConn;
	protected TextView mToDevice;
	protected RelativeLayout mCauseCannotConn;

	/* topbar */
	protected ImageButton mImageButton;

	/* global data */
	protected int mCompany;
	protected DeviceData mDevice;
	protected T mUserData;

	/* local data */
	// 扫描设置(超时时间和次数)
	private boolean mScanning = false;
	/**
	 * Scan timeout in milliseconds (30000 is 30 s). It is static and not final, so a subclass that
	 * changes it affects every measuring fragment.
	 */
	protected static long SCAN_PERIOD_TIMEOUT = 30000L;
	/**
	 * Counts the scan failures shown so far. It is set to zero only in init, so it persists across
	 * pause and resume of the same fragment.
	 */
	private int mScanLimit;

	// 蓝牙设备媒介
	protected BluetoothLeBin mBluetooth;
	protected BluetoothAdapter mBluetoothAdapter;
	private GattBroadcastReceiver mGattBroadcastReceiver;
	protected BluetoothGattCharacteristic mWriteCharacteristic;
	private boolean isConnected = false;
	protected boolean isReadyConn = true;

	protected Handler mHandler = new Handler();
	// 该队列用以保存设备下发的命令
	protected Queue<Command> mCommands = new LinkedList<Command>();

	// 安全机制
	protected SecurityRunnable mSecurity;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_measure;
	}

	@Override
	protected void findViews(View v) {
		mLayoutMeasurePrepare = v.findViewById(R.id.measure_prepare_layout);
		mLayoutMeasure = v.findViewById(R.id.measure_layout);
		mLayoutCannotConn = v.findViewById(R.id.cannot_connect_layout);
		mLayoutDisconnect = v.findViewById(R.id.disconnect_layout);
		mTextPrepare = v.findViewById(R.id.measure_prepare);
		mTextPrepareTip = v.findViewById(R.id.measure_prepare_tip);
		mImagePrepare = v.findViewById(R.id.measure_prepare_image);
		mWeightMeasure = v.findViewById(R.id.weight_measure);
		mWeightValue = v.findViewById(R.id.weight_value);
		mWeightUnit = v.findViewById(R.id.weight_unit);
		mWeightText = v.findViewById(R.id.measure_text);
		mTryAgain = v.findViewById(R.id.try_again);
		mTextCannotConn = v.findViewById(R.id.cannot_connect);
		mCauseCannotConn = v.findViewById(R.id.cause_cannot_connect);
		mToDevice = v.findViewById(R.id.toDevice);
	}

	@Override
	protected void initToolbar(View v) {
		mImageButton = v.findViewById(R.id.image_button);
		mImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
	}

	@Override
	protected void init(View v) {
		super.init(v);
		initViews();
		// initConfig runs before initOthers, so a subclass's initConfig cannot yet use mBluetooth,
		// mBluetoothAdapter or mDevice.
		initConfig();
		initOthers();
	}

	private void initViews() {
		mTryAgain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A retry marks the link as ready again, restarts the scan with a fresh timeout
				// and shows the preparing panel with its retry text.
				isReadyConn = true;
				scanDevice(true);
				refreshLayoutVisibility(1);
			}
		});
	}

	private void initOthers() {
		BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();
		mBluetooth = BluetoothLeManager.getBluetooth();
		mDevice = AppManager.getInstance().getDevice();
		// Without a current device the company code stays 0, and that 0 then also goes into the
		// unit preference key.
		if (mDevice != null) mCompany = mDevice.getCompanyCode();
		mScanLimit = 0;
	}

	protected abstract void initConfig();

	@Override
	public void onResume() {
		super.onResume();
		BluetoothLeHelper.registerGattReceiver(getActivity(), receiverCallback);

		if (mBluetooth.isLinked()) {
			// 已连接
			isConnected = true;
			// An existing link skips scanning and starts listening and commands at once. The
			// preparing panel set by the last line shows first, and the measuring panel replaces
			// it 800 ms later.
			branchDiscoverService(true);
			branchSendCommand();

			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					refreshLayoutVisibility(2);
				}
			}, 800);
		} else {
			isConnected = false;
			isReadyConn = true;
			scanDevice(true);
		}
		refreshLayoutVisibility(1);
	}

	@Override
	public void onPause() {
		// Listening stops before the receiver is unregistered. Stopping the scan also removes its
		// pending timeout, so the cannot-connect panel does not appear after the pause.
		branchDiscoverService(false);
		scanDevice(false);
		BluetoothLeHelper.unregisterGattReceiver(getActivity());

		// 取消安全检测
		if (mSecurity != null) mHandler.removeCallbacks(mSecurity);
		super.onPause();
	}

	protected void refreshWeight(int pos, float value) {
		mWeightValue.setText(AppUnit.getWeightText(pos, value));
		// The unit label comes from the global AppUnit.Weight, not from the value, so a unit
		// change made by saveUnitInMeasure shows up on the next refresh.
		mWeightUnit.setText(AppUnit.getWeightUnitText(AppUnit.Weight));
	}

	protected void refreshWeight(String strongWeight, float value) {
		mWeightValue.setText(AppUnit.getWeightText(strongWeight, value));
		mWeightUnit.setText(AppUnit.getWeightUnitText(AppUnit.Weight));
	}

	// step: 1.测量准备(搜索设备中)
	// 2.开始测量
	// 3.无法连接到设备
	// 4.连接断开
	protected void refreshLayoutVisibility(int step) {
		// All four panels are hidden first, so an unknown step leaves the area blank.
		mLayoutMeasurePrepare.setVisibility(View.INVISIBLE);
		mLayoutMeasure.setVisibility(View.INVISIBLE);
		mLayoutCannotConn.setVisibility(View.INVISIBLE);
		mLayoutDisconnect.setVisibility(View.INVISIBLE);

		switch (step) {
			case 1:
				mLayoutMeasurePrepare.setVisibility(View.VISIBLE);
				mTextPrepare.setText(mScanLimit == 0
						? R.string.measure_prepare
						: R.string.measure_prepare_again);
				break;
			case 2:
				mLayoutMeasure.setVisibility(View.VISIBLE);
				mWeightMeasure.startScan();
				break;
			case 3:
				mLayoutCannotConn.setVisibility(View.VISIBLE);
				// Worked case: the first timeout finds mScanLimit at 0, offers a retry and raises
				// it to 1. A second timeout shows the causes instead, and from then on the
				// preparing text reads as a repeated attempt.
				if (mScanLimit < 1) {
					// 首次失败: 允许再试一次
					mTextCannotConn.setText(R.string.try_again_text);
					mTryAgain.setVisibility(View.VISIBLE);
					mCauseCannotConn.setVisibility(View.INVISIBLE);
					mScanLimit++;
				} else {
					// 再次失败: 显示无法连接的原因
					mTextCannotConn.setText(R.string.sorry_cannot_connect);
					mTryAgain.setVisibility(View.INVISIBLE);
					mCauseCannotConn.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				mLayoutDisconnect.setVisibility(View.VISIBLE);
				break;
		}
	}

	// 主要方法, 搜索到设备, 将调用该方法
	protected abstract void findDeviceByLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

	protected void scanDevice(final boolean enable) {
		if (enable) {
			// The flag turns repeated start or stop calls into no-ops, so the timeout is posted at
			// most once per scan.
			if (!mScanning) {
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				mHandler.postDelayed(stopScanRun, SCAN_PERIOD_TIMEOUT);
			}
		} else {
			if (mScanning) {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mHandler.removeCallbacks(stopScanRun);
			}
		}
	}

	// 搜索蓝牙的回调
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Forwards every scan result unfiltered to the subclass.
			findDeviceByLeScan(device, rssi, scanRecord);
		}
	};

	// 用以终止搜索
	private Runnable stopScanRun = new Runnable()
	{
		@Override
		public void run() {
			scanDevice(false);
			// Reached only when the timeout fires before the scan was stopped, for example when no
			// device was accepted within 30 s.
			refreshLayoutVisibility(3);
		}
	};

	protected BlueLeReceiverCallback receiverCallback = new SimpleReceiverCallback()
	{

		@Override
		public void onConnected() {
			isConnected = true;
		}

		@Override
		public void onDisconnected() {
			// A disconnect after a link was up shows the disconnected panel. A disconnect with no
			// prior link counts as a failed connection attempt and is retried.
			if (isConnected) {
				isConnected = false;
				refreshLayoutVisibility(4);
			} else {
				// 连接失败: 重新连接
				mBluetooth.reconnect();
			}
		}

		// 然后发送指令
		@Override
		public void onDiscoverService(boolean succ) {
			// 刷新界面, 开始称重
			refreshLayoutVisibility(2);
			// 开始监听
			branchDiscoverService(true);
			// 发送指令
			branchSendCommand();
		}

		@Override
		public void dataChanged(UUID uuid, byte[] value) {
			branchDataChanged(uuid, value);
		}
	};

	// 与设备通信
	protected abstract void branchDiscoverService(boolean reset);

	protected abstract void branchDataChanged(UUID uuid, byte[] data);

	/**
	 * 发送指令, 默认只等待400ms.
	 */
	protected void branchSendCommand() {
		try {
			// The base version only pauses 400 ms on the calling thread; subclasses override it to
			// send their commands. onResume and onDiscoverService call it right after
			// branchDiscoverService.
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one command and reposts itself every 400 ms, so it keeps repeating until it is
	 * removed from mHandler; onPause does that for mSecurity.
	 */
	protected class SecurityRunnable implements Runnable
	{
		private BluetoothGattCharacteristic characteristic;
		private byte[] command;

		// 安全检测的小延迟
		public static final long delay = 400L;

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

	protected void saveUnitInMeasure(int command) {
		// The unit becomes the global current unit, so later refreshWeight calls label values with
		// it.
		AppUnit.Weight = AppUnit.command2WeightUnit(command);
		String scaleKey = mActivity.getScale();
		// Example: scale Fat and company code 3 give the key Fat3LastWeightUnit, which stores the
		// unit's display text.
		String weightUnitKey = scaleKey.concat(String.valueOf(mCompany)).concat("LastWeightUnit");
		String weightUnitValue = AppUnit.getWeightUnitText(AppUnit.Weight);
		mAppSharedPref.edit().putString(weightUnitKey, weightUnitValue).apply();
	}
}
