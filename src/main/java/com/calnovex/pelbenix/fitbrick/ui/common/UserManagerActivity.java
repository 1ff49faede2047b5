/*
 * Shows the person management screen for the current scale category as soon as the activity is
 * created. mCategory, inherited from BaseFragmentActivity, selects the baby or fat management
 * fragment, which replaceNewFragment installs with its class name as tag; other category values
 * add no fragment.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.os.Bundle;

import com.calnovex.pelbenix.fitbrick.ui.baby.BabyUserManagerFragment;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatUserManagerFragment;
import com.calnovex.pelbenix.fitbrick.utils.Config;

/**
 * 人员管理Activity
 */

public class UserManagerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据当前类别切换人员管理Fragment
        switchUserManagerFragment();
    }

    private void switchUserManagerFragment() {  // 管理人员
        switch (mCategory) {
            case Config.TypeScaleBaby:
                // 打开育婴人员管理界面
                replaceNewFragment(new BabyUserManagerFragment(), "BabyUserManagerFragment");
                break;
            case Config.TypeScaleFat:
                // 打开健身人员管理界面
                replaceNewFragment(new FatUserManagerFragment(), "FatUserManagerFragment");
                break;
        }
    }
}
