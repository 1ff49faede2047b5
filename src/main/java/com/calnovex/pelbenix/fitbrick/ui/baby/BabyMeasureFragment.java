/*
 * Measures a baby's weight with a Bluetooth scale and stores the readings. findDeviceByLeScan
 * accepts only advertisements that AppAgreementCompat maps to a baby-scale device for this
 * account, remembers its company code in mCompany, and connects once. The service, send-command
 * and data-changed overrides all dispatch on mCompany, and only code 1 has handlers. Setup
 * commands go out one at a time, each released by the previous command's acknowledgement on ffb1.
 * History records arriving on ffb2 are cached and batch-inserted, and live frames on ffc1 drive
 * the display until a final reading is saved and the activity closes.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.View;

import com.norrilor.scale.CalnoVexSx;
import com.norrilor.scale.builder.DeleteRecordBuilder;
import com.norrilor.scale.builder.HistoryBuilder;
import com.norrilor.scale.builder.MinStorageWeightBuilder;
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
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseMeasureFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.Config;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class BabyMeasureFragment extends BaseMeasureFragment<BabyUserData> {

	/**
	 * Last saved height for this baby, loaded in initConfig and copied into every stored weight
	 * record; it is 0.0f when nothing was saved.
	 */
	private float                    mHeight;// 身高
	private float                    mHeadLength;// 头围
	/**
	 * Holds setup commands still waiting to be written; it is created in the constructor so it is
	 * non-null before branchSendCommandForLeYi fills it.
	 */
	private Queue<byte[]>            mCommandQueue;// 命令队列
	/**
	 * Fallback task that writes the user profile 3000 ms after setup unless a history response or
	 * the end of a history transfer cancels it first.
	 */
	private Runnable                 mWriteUserProfile;// 超时写入用户信息的任务
	/**
	 * Collects the history records from each transmitted callback until finished inserts them all
	 * in one batch.
	 */
	private ArrayList<BabyWeightData>
			historyDataCache =
			new ArrayList<>();// 历史数据缓存

	/**
	 * Sets an empty Bundle so the fragment always has an arguments object.
	 */
	public static BabyMeasureFragment newInstance() {
		BabyMeasureFragment fragment = new BabyMeasureFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	public BabyMeasureFragment() {
		this.mCommandQueue = new LinkedList<>();
	}

	@Override
	protected void init(View contentView) {
		super.init(contentView);
		mTextPrepareTip.setText(R.string.measure_prepare_baby);
		mTextPrepare.setText(R.string.measure_prepare);
		mImagePrepare.setImageResource(R.drawable.image_footprint);
		mWeightMeasure.setVisibleDrawable(false);
		// Scans for 120000 ms, i.e. 2 minutes, replacing the base class value.
		SCAN_PERIOD_TIMEOUT = 120000L;
	}

	/*************************************************************************
	 * 布置通用配置
	 *************************************************************************/
	@Override
	protected void initConfig() {
		mUserData = AppManager.getInstance().getBabyUser(); // 获取用户
		CalnoVexSx.setPrecision(1); // 设置精度
		// Keys are per user, so user id 5 reads "LastBabyHeight5" and "LastBabyHeadLength5"; a
		// missing key yields 0.0f.
		mHeight =
				mAppSharedPref.getFloat("LastBabyHeight"
						        .concat(String.valueOf(mUserData.getUserId())),
						0.0f);
		mHeadLength =
				mAppSharedPref.getFloat("LastBabyHeadLength"
						        .concat(String.valueOf(mUserData.getUserId())),
						0.0f);
	}

	/*************************************************************************
	 * 通过扫描查找到已绑定体脂称
	 *************************************************************************/
	@Override
	protected void findDeviceByLeScan(BluetoothDevice device,
	                                  int rssi,
	                                  byte[] scanRecord) {
		DeviceData
				data =
				AppAgreementCompat.getDeviceFromLeScan(device,
						scanRecord,
						mUserData.getAccountId());

		// A null result means the advertisement is not a device recognised for this account, so it
		// is ignored.
		if (data == null)
			return;// 筛选出绑定体脂设备

		// With no designated device any matching scale is accepted; otherwise only the
		// advertisement with the same address passes.
		if (mDevice == null ||
				data.getAddress()
						.equals(mDevice.getAddress())) { // 判断是否曾经有指定过一个设备
			if (data.getCategory() == Config.TypeScaleBaby) {// 严格确认为体脂称广播
				mCompany = data.getCompanyCode();
				// Clearing isReadyConn before stopping the scan makes later advertisements from
				// the same round skip the connect, so connectImmediately runs once.
				if (isReadyConn) { // 如果还没扫描到指定设备时
					isReadyConn = false;
					scanDevice(false);// 停止扫描
					mBluetooth.connectImmediately(data.getAddress()); // 连接设备
				}
			}
		}
	}

	/*************************************************************************
	 * 一个当扫描到设备后，设备因各个厂家而异的服务需要自行查找
	 *
	 * @param conn
	 *************************************************************************/
	@Override
	protected void branchDiscoverService(boolean conn) {
		// Any company code other than 1 does nothing here, so no write characteristic is chosen
		// and no notifications are enabled.
		switch (mCompany) {
			case 1 : // 乐益科技
				this.branchDiscoverServiceForLeYi(conn);
				break;
		}
	}

	/**************************************************************************
	 * 分支语句，用于发送命令
	 *
	 **************************************************************************/
	@Override
	protected void branchSendCommand() {
		super.branchSendCommand();
		switch (mCompany) {
			case 1 : // 乐益科技
				this.branchSendCommandForLeYi();
				break;
		}
	}

	/*************************************************************************
	 * 一个当特征值变化时被赋予的代码
	 *
	 * @param uuid
	 * @param value
	 *************************************************************************/
	@Override
	protected void branchDataChanged(UUID uuid, byte[] value) {
		switch (mCompany) {
			case 1 :// 乐益科技
				this.branchDataChangedForLeYi(uuid, value);
				break;
		}
	}

	/*************************************************************************
	 * 注册通知特征并指定写入特征
	 *
	 * @param conn
	 *************************************************************************/
	private void branchDiscoverServiceForLeYi(boolean conn) {

		final BluetoothGattService
				gattService =
				mBluetooth.getGattService("0000ffb0-0000-1000-8000-00805f9b34fb");

		if (gattService != null) {
			BluetoothGattCharacteristic
					ffb1Char =
					gattService.getCharacteristic(UUID.fromString(
							"0000ffb1-0000-1000-8000-00805f9b34fb"));
			BluetoothGattCharacteristic
					ffb2Char =
					gattService.getCharacteristic(UUID.fromString(
							"0000ffb2-0000-1000-8000-00805f9b34fb"));
			BluetoothGattCharacteristic
					ffc1Char =
					gattService.getCharacteristic(UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb"));
			// ffb1 is both the write target and the acknowledgement channel; it is assigned even
			// when null, in which case branchSendCommandForLeYi skips the first write.
			mWriteCharacteristic =
					ffb1Char; // 赋予特征用于写入
			if (ffb1Char != null) {
				// conn is passed straight through, so the same method enables notifications on
				// connect and disables them when false.
				mBluetooth.setNotify(ffb1Char, conn);// 监听返回值
			}
			if (ffb2Char != null) {
				mBluetooth.setNotify(ffb2Char, conn);// 监听返回值
			}
			if (ffc1Char != null) {
				mBluetooth.setNotify(ffc1Char, conn);// 监听返回值
			}
		}
	}

	/**************************************************************************
	 * 发送命令
	 *
	 **************************************************************************/
	private void branchSendCommandForLeYi() {

		// 设置单位
		mCommandQueue.add(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(
				AppUnit.Weight), 0).getBytes());
		// 发送时间戳
		mCommandQueue.add(new TimeSyncBuilder(System.currentTimeMillis())
				.getBytes());
		// 设置最小存储重量
		mCommandQueue.add(new MinStorageWeightBuilder(true)
				.getBytes());
		// 请求历史数据
		mCommandQueue.add(new HistoryBuilder(1)
				.getBytes());
		// Only the head of the queue (the unit command) is written now; with four commands queued,
		// three remain for the acknowledgement handler to release one by one.
		if (mWriteCharacteristic != null) {
			byte[] data = mCommandQueue.poll();
			mBluetooth.writeCharacteristic(mWriteCharacteristic, data);
			// The SecurityRunnable for this write is posted after SecurityRunnable.delay and
			// removed as soon as any command response arrives on ffb1.
			mSecurity =
					new SecurityRunnable(mWriteCharacteristic,
							data);
			mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
		}

		mWriteUserProfile =
				new Runnable() { // 超时后写入用户信息
					@Override
					public void run() {
						mBluetooth.writeCharacteristic(mWriteCharacteristic,
								new UserProfileBuilder(
										1,
										170,
										20,
										2.0f).getBytes());
					}
				};
		mHandler.postDelayed(mWriteUserProfile, 3000L);
	}

	/**************************************************************************
	 * 监听特征变化
	 *
	 **************************************************************************/
	private void branchDataChangedForLeYi(UUID uuid, byte[] value) {
		// UUID.toString produces lowercase text, which is why comparing against these lowercase
		// literals matches.
		if (uuid.toString()
				.equals("0000ffb1-0000-1000-8000-00805f9b34fb")) { // 命令应答

			CalnoVexSx.respondCommand(value, new SimpleResponse() {
				@Override
				public void respond(byte cmd, boolean success) {
					// The pending timer is removed on every response; a failed response sends
					// nothing further, so the remaining commands stay queued.
					mHandler.removeCallbacks(mSecurity);
					// 应答成功后发送队列中的下一条命令
					if (success && !mCommandQueue.isEmpty()) {
						byte[] data = mCommandQueue.poll();
						mBluetooth.writeCharacteristic(mWriteCharacteristic,
								data);
						mSecurity =
								new SecurityRunnable(
										mWriteCharacteristic,
										data);
						mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
					}
				}

				@Override
				public void respondHistory(int state, long count) {
					// A history response cancels the fallback; when state is 2 or count is 0 the
					// profile is written now, otherwise it waits for the ffb2 transfer to finish.
					mHandler.removeCallbacks(mWriteUserProfile);
					if (state == 2 || count == 0) {
						// 写入用户信息
						mBluetooth.writeCharacteristic(
								mWriteCharacteristic,
								new UserProfileBuilder(1,
										170,
										20,
										2.0f).getBytes());
					}

				}
			});

		} else if (uuid.toString().equals("0000ffb2-0000-1000-8000-00805f9b34fb")
		) { // 历史数据

			CalnoVexSx.transmitHistory(value, new TransmissionCallback() {
				@Override
				public void transmitted(String data) {
					HashMap<String, Number>
							map =
							new Gson().fromJson(data,
									new TypeToken<HashMap<String, Number>>() {
									}.getType());
					// Each record arrives as JSON with "weight" and "measure_timestamp"; height
					// and head length come from the saved values, not from the scale.
					float weight = map.get("weight").floatValue();
					int timestamp = map.get("measure_timestamp").intValue();
					BabyWeightData
							babyWeightData =
							new BabyWeightData(mUserData.getAccountId(),
									mUserData.getUserId(),
									timestamp,
									mCompany,
									weight,
									mHeight,
									mHeadLength);
					historyDataCache.add(babyWeightData);
				}

				@Override
				public void finished() {
					// Order is batch insert, cancel the fallback, delete the records on the scale,
					// then write the profile 400 ms after the delete rather than immediately.
					mActivity.getDatabaseManager()
							.batchInsertBabyWeight(historyDataCache);

					mHandler.removeCallbacks(mWriteUserProfile);

					//删除称上数据
					mBluetooth.writeCharacteristic(
							mWriteCharacteristic,
							new DeleteRecordBuilder(1).getBytes());
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 写入用户信息
							mBluetooth.writeCharacteristic(
									mWriteCharacteristic,
									new UserProfileBuilder(1,
											170,
											20,
											2.0f).getBytes());
						}
					}, 400L);
				}
			});
		} else if (uuid.toString().equals("0000ffc1-0000-1000-8000-00805f9b34fb")
		) { // 测量数据

			// Frames whose first byte is 0x02 or 0x03 get an empty write back before parsing;
			// other first bytes get no reply.
			switch (value[0]) {
				case 0x02 : // 回复称端
					mBluetooth.writeCharacteristic(mWriteCharacteristic, new
							byte[]{});
					break;
				case 0x03 : // 回复称端
					mBluetooth.writeCharacteristic(mWriteCharacteristic, new
							byte[]{});
					break;
			}

			CalnoVexSx.measureDataChanged(value, new SimpleMeasure() {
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
					// The unit reported by the scale is saved before the live value is shown with
					// three decimals.
					saveUnitInMeasure(unit);
					mWeightText.setText(R.string.in_measure);
					refreshWeight("%.3f",
							weight);
				}

				@Override
				public void measureGotten(String data) {
					// The final weight is read from the "weight" key of the JSON the library
					// passes back.
					float
							weight =
							((HashMap<String, Float>) new Gson().fromJson(data,
									new TypeToken<HashMap<String,
											Float>>() {}
											.getType())).get("weight");

					refreshWeight(3,
							weight);

					// 插入本次称重数据
					BabyWeightData
							userWeight =
							new BabyWeightData(mUserData.getAccountId(),
									mUserData.getUserId(),
									(int) (System.currentTimeMillis() /
											1000L),
									mCompany,
									weight,
									mHeight,
									mHeadLength);
					mActivity.getDatabaseManager()
							.insertBabyWeight(userWeight);
					mWeightMeasure.stopScan();// 关闭水波球扫描

					// 加载测量完成音乐
					PlayMp3.play(getContext());

					// Closing the activity ends the session after one saved reading, so a second
					// final frame is not stored by this screen.
					mActivity.finish();// 结束activity
				}
			});
		}
	}
}
