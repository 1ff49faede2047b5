/*
 * Picks and applies the activity theme and locale from the app's private preferences before
 * subclasses inflate any layout, because onCreate calls setTheme right after the base onCreate.
 * The last used scale category selects a per-scale theme key, and a stored id that is not an app
 * theme falls back to a per-scale default. onResume re-reads both settings and restarts the
 * activity with its own intent when either has changed, so a change made on another screen shows
 * up on return.
 */
package com.calnovex.pelbenix.fitbrick.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrilor.lib.utils.MiscUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;
import com.calnovex.pelbenix.fitbrick.utils.Config;

import java.util.Locale;

/**
 * 用以控制活动主题
 * 
 */
public abstract class BaseThemeActivity extends AppCompatActivity
{
	/* global data */
	protected SharedPreferences mAppSharedPref;
	protected int mLastAppThemeId;
	protected int mCategory;
	protected String mScale;
	protected Locale mLocale;

	/**
	 * Also sets mScale, which forms the preference key. For the baby category it reads
	 * BabyAppTheme and returns AppGreenTheme when nothing is stored. An unknown category clears
	 * the scale name and returns AppBlackTheme without reading preferences.
	 */
	private int switchLastTheme() {
		int themeId = R.style.AppBlackTheme;
		switch (mCategory) {
			case Config.TypeScaleBaby:
				mScale = "Baby";
				themeId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppGreenTheme);
				break;
			case Config.TypeScaleFat:
				mScale = "Fat";
				themeId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppBlackTheme);
				break;
			case Config.TypeScaleLuggage:
				mScale = "Luggage";
				themeId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppYellowTheme);
				break;
			case Config.TypeScaleKitchen:
				mScale = "Kitchen";
				themeId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppCoffeeTheme);
				break;
			default:
				mScale = "";
				break;
		}
		return themeId;
	}

	/**
	 * 保存的主题无效时使用的默认主题
	 */
	private int getDefaultThemeId() {
		int themeId = R.style.AppBlueTheme;
		switch (mCategory) {
			case Config.TypeScaleBaby:
				themeId = R.style.AppGreenTheme;
				break;
			case Config.TypeScaleFat:
				// The fat scale falls back to AppBlueTheme here.
				break;
			case Config.TypeScaleLuggage:
				themeId = R.style.AppYellowTheme;
				break;
			case Config.TypeScaleKitchen:
				themeId = R.style.AppCoffeeTheme;
				break;
		}
		return themeId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* init app theme */
		mAppSharedPref = getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
		// Category 1 is used when no scale was saved.
		mCategory = mAppSharedPref.getInt("LastAppScale", 1);
		mLastAppThemeId = switchLastTheme();
		// isAppTheme accepts only the seven app theme ids, so any other stored id is replaced by the
		// default.
		if (!isAppTheme(mLastAppThemeId)) mLastAppThemeId = getDefaultThemeId();
		setTheme(mLastAppThemeId);

		/* init language */
		mLocale = AppLanguage.getUserLocale(mAppSharedPref);
		// A null user locale means follow the system, so the static locale is set to the system
		// one.
		if (mLocale == null) AppLanguage.sLocale = AppLanguage.SystemLocale;
		else AppLanguage.sLocale = mLocale;
	}

	@Override
	protected void onResume() {
		super.onResume();
		int lastAppThemeId = switchLastTheme();
		// A stored id that is not an app theme is skipped here instead of compared, so it never
		// triggers a restart.
		if (isAppTheme(lastAppThemeId)) {
			// 主题改变了
			if (mLastAppThemeId != lastAppThemeId) { restartThis(); }
		}

		Locale locale = AppLanguage.getUserLocale(mAppSharedPref);
		if (!MiscUtils.isEquals(locale, mLocale)) {
			// 语言改了
			mLocale = locale;
			AppLanguage.updateLocale(this, mLocale == null ? AppLanguage.SystemLocale : mLocale);
			// A theme change above has already restarted the activity.
			if (!isFinishing()) restartThis();
		}
	}

	public SharedPreferences getAppSharedPref() {
		return mAppSharedPref;
	}

	public int getLastAppThemeId() {
		return mLastAppThemeId;
	}

	public int getCategory() {
		return mCategory;
	}

	public String getScale() {
		return mScale;
	}

	/**
	 * Finishing and then starting the same intent recreates the activity, so onCreate runs again
	 * and applies the new theme or locale.
	 */
	protected void restartThis() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	private boolean isAppTheme(int value) {
		return value == R.style.AppBlueTheme
				|| value == R.style.AppGreenTheme
				|| value == R.style.AppYellowTheme
				|| value == R.style.AppCoffeeTheme
				|| value == R.style.AppBlackTheme
				|| value == R.style.AppPinkTheme
				|| value == R.style.AppOrangeTheme;
	}
}
