/*
 * Adds database access to the themed base activity. onCreate fetches the shared DatabaseManager
 * with the application context, after the parent onCreate has set the theme and locale.
 */
package com.calnovex.pelbenix.fitbrick.ui.base;

import android.os.Bundle;

import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;

/**
 * 用以操控活动
 * 
 */
public class BaseDataActivity extends BaseThemeActivity
{
	protected DatabaseManager mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDb = DatabaseManager.getInstance(getApplicationContext());
	}

	public DatabaseManager getDatabaseManager() {
		return mDb;
	}

	public AppManager getAppManager() {
		return AppManager.getInstance();
	}
}
