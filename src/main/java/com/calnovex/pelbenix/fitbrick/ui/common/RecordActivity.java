/*
 * Opens the record screen. A boolean extra chooses between the parameter fragment for the current
 * fat user's latest weight record and a chart fragment picked from mCategory.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.os.Bundle;

import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.ui.baby.BabyRecordChartFragment;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatRecordChartFragment;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatRecordParamFragment;
import com.calnovex.pelbenix.fitbrick.utils.Config;

import java.util.Calendar;
import java.util.Date;

public class RecordActivity extends BaseFragmentActivity {

    /**
     * Static and reset to the current time in every onCreate, so each opening starts on today and
     * every reader in the process shares the value.
     */
    public static Date sSelectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSelectedDate = Calendar.getInstance().getTime();
        // When EXTRA_BOOL is true the chart is skipped, and the fat user's latest record, looked
        // up by account id and user id, goes to the parameter fragment.
        boolean showLastParam = getIntent().getBooleanExtra("EXTRA_BOOL", false);
        if (showLastParam) {
            replaceNewFragment(FatRecordParamFragment.newInstance(mDb.queryLastFatWeight(
                    AppManager.getInstance().getFatUser().getAccountId(),
                    AppManager.getInstance().getFatUser().getUserId()), 1), "TagFatRecordParam");
        } else {
            switchRecordFragment();
        }
    }

    private void switchRecordFragment() {
        // Categories other than fat and baby add no fragment.
        switch (mCategory) {
            case Config.TypeScaleFat:
                replaceNewFragment(new FatRecordChartFragment(), "FatRecordChartFragment");
                break;
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabyRecordChartFragment(), "BabyRecordChartFragment");
                break;
        }
    }
}
