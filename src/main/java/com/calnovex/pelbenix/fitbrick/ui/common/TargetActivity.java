/*
 * Hosts the target-weight screen and always shows the fat target fragment, whatever the category;
 * SettingActivity offers this screen only for the fat scale.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.os.Bundle;

import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.ui.fat.FatTargetFragment;

public class TargetActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        replaceNewFragment(new FatTargetFragment(), "FatTargetFragment");
    }
}
