/*
 * Hosts one person screen, chosen from two launch extras and the inherited scale category.
 * onCreate reads ExtraPersonal and ExtraPersonalFirst, and each is false when absent. A true
 * ExtraPersonal leads to the set screen, which receives the first-time flag; otherwise the modify
 * screen is shown. Either path then picks the baby or fat variant by mCategory and hands it to
 * replaceNewFragment, tagged with its class name.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.os.Bundle;

import com.calnovex.pelbenix.fitbrick.ui.baby.BabyUserModifyFragment;
import com.calnovex.pelbenix.fitbrick.ui.baby.BabyUserSetFragment;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatUserModifyFragment;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatUserSetFragment;
import com.calnovex.pelbenix.fitbrick.utils.Config;

/**
 * 人员Activity
 */

public class UserActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置人员或修改选择人员
        switchPersonalFragment(
                getIntent().getBooleanExtra("ExtraPersonal", false),
                getIntent().getBooleanExtra("ExtraPersonalFirst", false));
    }

    /**
     * isFirst only reaches the set screen; the modify path does not use it.
     */
    private void switchPersonalFragment(boolean isPersonalSet, boolean isFirst) {
        if (isPersonalSet) switchPersonalSetFragment(isFirst);
        else switchPersonalModifyFragment();
    }

    private void switchPersonalSetFragment(boolean first) { // 设置人员
        // Only the baby and fat categories are matched here; any other category value adds no
        // fragment.
        switch (mCategory) {
            case Config.TypeScaleBaby:
                replaceNewFragment(BabyUserSetFragment.newInstance(first), "BabyUserSetFragment");
                break;
            case Config.TypeScaleFat:
                replaceNewFragment(FatUserSetFragment.newInstance(first), "FatUserSetFragment");
                break;
        }
    }

    private void switchPersonalModifyFragment() { // 修改人员选择
        switch (mCategory) {
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabyUserModifyFragment(), "BabyUserModifyFragment");
                break;
            case Config.TypeScaleFat:
                replaceNewFragment(new FatUserModifyFragment(), "FatUserModifyFragment");
                break;
        }
    }
}
