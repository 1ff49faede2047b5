/*
 * Hosts the measuring screen and, once the base activity is created, adds a fat or baby measure
 * fragment chosen by mCategory.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.calnovex.pelbenix.fitbrick.ui.baby.BabyMeasureFragment;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatMeasureFragment;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class MeasureActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content-transition feature must be requested before super.onCreate, since window
        // features can only be requested before content is added; on API 21 and below it is not
        // requested.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        switchMeasureFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void switchMeasureFragment() {
        // Any category other than the fat and baby scale types adds no fragment.
        switch (mCategory) {
            case Config.TypeScaleFat:
                replaceNewFragment(FatMeasureFragment.newInstance(), "FatMeasureFragment");
                break;
            case Config.TypeScaleBaby:
                replaceNewFragment(BabyMeasureFragment.newInstance(), "BabyMeasureFragment");
                break;
        }
    }
}
