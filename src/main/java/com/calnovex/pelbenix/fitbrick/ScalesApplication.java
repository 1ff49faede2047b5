/*
 * Initialises process-wide services when the app starts: the image loader, the user's chosen
 * locale, the scale SDK's configuration and the Bluetooth scan timing, in that order. It records
 * the device's own locale in AppLanguage.SystemLocale at start-up and again on each configuration
 * change. That keeps the system locale apart from the locale the user picked, which is read from
 * the "AppSharedPreferences" file.
 */
package com.calnovex.pelbenix.fitbrick;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.BleParamsOptions;
import com.norrilor.scale.CalnoVexSx;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

public class ScalesApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
		initConfiguration();
		CalnoVexSx.initConfig();
		// Background scans last 1 s out of every 5 × 60 × 1000 = 300,000 ms, far sparser than the
		// foreground's 15 s scans with 100 ms gaps.
		BleManager.setBleParamsOptions(new BleParamsOptions.Builder()
				.setBackgroundBetweenScanPeriod(5 * 60 * 1000) // 设置后台状态下两次扫描之间的时间间隔（单位：毫秒）
				.setBackgroundScanPeriod(1000) // 设置后台状态下持续扫描时间（单位：毫秒）
				.setForegroundBetweenScanPeriod(100) // 设置前台状态下两次扫描之间的时间间隔（单位：毫秒）
				.setForegroundScanPeriod(15 * 1000) // 设置前台状态下持续扫描时间（单位：毫秒）
				.setDebugMode(BuildConfig.DEBUG) // 设置生产环境还是Debug环境，Debug环境log较详细
				.build());
	}

	private void initImageLoader() {
		// Loader threads run at priority 3 (normal 5 minus 2). The disk cache is capped at 50 ×
		// 1024 × 1024 = 52,428,800 bytes with MD5-named files, and LIFO order serves the newest
		// request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
	}

	protected void initCrashHandler() {
	}

	private void initConfiguration() {
		// The system locale is read before the user locale may be applied, so it holds the device
		// setting rather than the app's override.
		AppLanguage.SystemLocale = AppLanguage.getCurrentLocale(getResources().getConfiguration());
		Locale userLocale = AppLanguage.getUserLocale(
				getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE));
		if (AppLanguage.needUpdateLocale(this, userLocale)) {
			AppLanguage.updateLocale(this, userLocale);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLanguage.SystemLocale = AppLanguage.getCurrentLocale(newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		System.exit(0);
	}
}
